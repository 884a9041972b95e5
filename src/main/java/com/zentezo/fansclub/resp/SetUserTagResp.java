/*
 * A tag-setting reply with only the inherited result fields.
 */
package com.zentezo.fansclub.resp;

public class SetUserTagResp extends BaseResp {
}
