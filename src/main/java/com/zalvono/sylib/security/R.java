package com.zalvono.sylib.security;

public final class R {

}
