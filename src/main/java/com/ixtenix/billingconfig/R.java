package com.ixtenix.billingconfig;

public final class R {
}
