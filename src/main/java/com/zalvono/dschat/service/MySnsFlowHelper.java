/*
 * User-scoped SnsFlowHelper for the "Chat" notification package. It hands the library the injected
 * MySnsClient, so the library's pairing flow uses that client's HTTP setup, tokens and device
 * identity.
 */
package com.zalvono.dschat.service;

import android.content.Context;

import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.injection.scope.UserScope;
import com.zalvono.sylib.syapi.sns.SnsClient;
import com.zalvono.sylib.syapi.sns.SnsException;
import com.zalvono.sylib.syapi.sns.SnsFlowHelper;
import com.zalvono.sylib.syapi.sns.SnsPairInstance;

import javax.inject.Inject;

@UserScope
public class MySnsFlowHelper extends SnsFlowHelper {
    private final static String PUSH_NOTIFICATION_PACKAGE = "Chat";

    private MySnsClient client;

    @Inject
    public MySnsFlowHelper(MySnsClient snsClient, @ApplicationContext Context context) {
        super(PUSH_NOTIFICATION_PACKAGE, context);
        client = snsClient;
    }

    @Override
    protected SnsClient generateSnsClient() {
        return client;
    }

    public SnsPairInstance getSnsPairInstance() throws SnsException {
        // The target id is ensured before the pair instance is generated; an SnsException from
        // either step passes to the caller.
        makeSureTargetId();
        return generateSnsPairInstance();
    }
}
