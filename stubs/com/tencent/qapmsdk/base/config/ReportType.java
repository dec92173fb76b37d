// Stand-in for Tencent QAPM (com.tencent.qapmsdk.base.config.ReportType): when a plugin's reports
// are sent.
package com.tencent.qapmsdk.base.config;

public enum ReportType {
    AT_ONCE, BACK_END_CHANGE, FRONT_ENT_CHANGE, PAGE_CHANGE
}
