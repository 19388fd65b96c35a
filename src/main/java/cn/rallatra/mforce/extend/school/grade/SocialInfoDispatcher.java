package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.api.SocialRequest;

/**
 * Sends SocialInfoManager's requests: codes 5120, 5121 and 5122 map to SocialRequest's actions 0
 * (homepage), 1 (one post) and 2 (a post within a scope). Every other code is resolved by the
 * base class.
 */
final class SocialInfoDispatcher extends SocialRequest {

    final SocialInfoManager manager;

    /**
     * The marker byte is ignored.
     */
    SocialInfoDispatcher(SocialInfoManager manager, byte marker) {
        this.manager = manager;
    }

    @Override
    protected final int getActionIndex(int action, ResponseHeader header) {
        switch (action) {
            case 5120:
                return 0;
            case 5121:
                return 1;
            case 5122:
                return 2;
        }
        return super.getActionIndex(action, header);
    }
}
