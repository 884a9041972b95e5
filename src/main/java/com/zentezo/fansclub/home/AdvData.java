package com.zentezo.fansclub.home;

/** One banner ad as the home list shows it: picurl and url are filled from the reply's fields. */
public class AdvData extends rainbowbox.uiframe.proto.AdvData {
}
