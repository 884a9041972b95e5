/*
 * An avatar change reply with only the inherited result fields.
 */
package com.zentezo.fansclub.resp;

public class SetUserHeadPortraitResp extends BaseResp {
}
