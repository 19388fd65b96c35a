/*
 * Maps the three grade action codes to dispatcher indexes 0, 1 and 2. Any other code falls through
 * to MailboxManagerRequest's own mapping.
 */
package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.api.MailboxManagerRequest;

final class GradeRequestDispatcher extends MailboxManagerRequest {

    @Override
    protected final int getActionIndex(int action, ResponseHeader header) {
        switch (action){
            case 5888:
                return 0;
            case 5889:
                return 1;
            case 5890:
                return 2;
        }
        return super.getActionIndex(action, header);
    }
}
