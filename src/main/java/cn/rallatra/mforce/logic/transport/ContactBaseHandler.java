package cn.rallatra.mforce.logic.transport;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.transport.data.ArchiveRecord;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.utils.JsonUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Pick-up card requests of a student's archive. Actions: 1 a student's card for a person
 * ({@link StringPairHolder}: student, person), 2 the cards a person holds (first: person), 3 the
 * card with a code ({@link StringHolder}), 4 saves a card ({@link ArchiveHolder}, POST), 5 the
 * cards of a student (second: student). Every answer is an {@link ArchiveRecord}.
 */
public class ContactBaseHandler extends HttpRequestTemplate {

    @Override
    protected String getMethod(int action, ResponseHeader header) {
        return action == 4 ? "POST" : super.getMethod(action, header);
    }

    @Override
    protected String getUrl(int action, ResponseHeader header) {
        Object params = header.getParams();
        switch (action) {
        case 1:
            return AvatarUrls.formatUrl("/rest/card/%1$s/%2$s.json",
                    ((StringPairHolder) params).getFirst(), ((StringPairHolder) params).getSecond());
        case 2:
            return AvatarUrls.formatUrl("/rest/card/list/%1$s.json",
                    ((StringPairHolder) params).getFirst());
        case 3:
            return AvatarUrls.formatUrl("/rest/card/code/%1$s.json",
                    ((StringHolder) params).getValue());
        case 4:
            return AvatarUrls.buildUrl("/rest/card/save.json");
        case 5:
            return AvatarUrls.formatUrl("/rest/card/query/%1$s.json",
                    ((StringPairHolder) params).getSecond());
        default:
            return super.getUrl(action, header);
        }
    }

    @Override
    protected HttpEntity getEntity(int action, ResponseHeader header) {
        if (action != 4) {
            return super.getEntity(action, header);
        }
        ArchiveRecord record = ((ArchiveHolder) header.getParams()).getData();
        return new StringEntity(JsonUtils.getGson().toJson(record), ContentType.APPLICATION_JSON);
    }

    @Override
    protected ResponseContext getResponseContext(int action, ResponseHeader header) {
        return new ClassResponseContext(ArchiveRecord.class);
    }
}
