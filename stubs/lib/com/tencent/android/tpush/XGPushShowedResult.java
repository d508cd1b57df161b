// Stands in for the Xinge (Tencent) push SDK's XGPushShowedResult; the stand-in SDK shows no notifications of its own.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
