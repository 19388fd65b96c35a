package cn.rallatra.mforce.logic.transport.data;

public class FileResp extends BaseResp {
    private FileInfo file;

    public final FileInfo getFile() {
        return this.file;
    }
}
