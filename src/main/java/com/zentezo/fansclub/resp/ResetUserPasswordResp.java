/*
 * A password reset reply with only the inherited result fields.
 */
package com.zentezo.fansclub.resp;

public class ResetUserPasswordResp extends BaseResp {
}
