package com.zalvono.sylib.syapi.sns.response;

/**
 * Answer of a pairing-info query.
 */
public class SnsPairInfoResponseVo extends SnsResponseVo {
}
