/*
 * Update check reply: the latest version, the file size and the force code, all as text.
 */
package com.cyroza.vo.asyncJson.user;

import com.cyroza.vo.asyncJson.base.AbstractJsonRetInfo;

/**
 * 检测新版本返回json
 * force: "01" forced update, "03" no update.
 */
public class JsonCheckUpdateRetInfo extends AbstractJsonRetInfo {
    private static final long serialVersionUID = 1L;
    private String version;
    private String filesize;
    /**
     * Compare as text: "01" means the update is forced and "03" means no update is needed. Any
     * other code matches neither.
     */
    private String force;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getForce() {
        return force;
    }

    public void setForce(String force) {
        this.force = force;
    }
}
