/*
 * Response extending BaseResp that carries one PimInfo, filled by Gson and read with getPimInfo.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.logic.transport.data.BaseResp;

public class PimInfoResp extends BaseResp {
    private PimInfo pimInfo;

    public final PimInfo getPimInfo() {
        return pimInfo;
    }
}
