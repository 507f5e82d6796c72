package com.zenlavia.packersdk.data;

/**
 * Progress of one plugin download, found again by its url.
 */
public class PlugDownloadState {
    private String version;
    private String pulgId;
    private String plug_name;
    private String md5;
    private String url;
    private String filePath;
    private String state;
    private float percent;
    private long byteWritted;
    private long totalByte;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPulgId(String pulgId) {
        this.pulgId = pulgId;
    }

    public void setPlug_name(String plug_name) {
        this.plug_name = plug_name;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setByteWritted(long byteWritted) {
        this.byteWritted = byteWritted;
    }

    public void setTotalByte(long totalByte) {
        this.totalByte = totalByte;
    }

    /**
     * One state per url and md5.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlugDownloadState)) {
            return false;
        }
        PlugDownloadState other = (PlugDownloadState) o;
        return String.valueOf(url).equals(String.valueOf(other.url)) && String.valueOf(md5).equals(String.valueOf(other.md5));
    }

    @Override
    public int hashCode() {
        return String.valueOf(url).hashCode() * 31 + String.valueOf(md5).hashCode();
    }
}
