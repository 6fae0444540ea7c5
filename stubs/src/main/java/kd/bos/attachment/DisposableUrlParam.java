/* Stand-in for the platform's DisposableUrlParam (not the real one): what a one-time download URL is asked
 * for: the file path, the entity, the record id and the permission item. */
package kd.bos.attachment;

import java.io.Serializable;

public class DisposableUrlParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private String path;
    private String entityNum;
    private Long pkId;
    private String permItem;

    public DisposableUrlParam() {
    }

    public DisposableUrlParam(String path, String entityNum, Long pkId, String permItem) {
        this.path = path;
        this.entityNum = entityNum;
        this.pkId = pkId;
        this.permItem = permItem;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public Long getPkId() {
        return pkId;
    }

    public void setPkId(Long pkId) {
        this.pkId = pkId;
    }

    public String getPermItem() {
        return permItem;
    }

    public void setPermItem(String permItem) {
        this.permItem = permItem;
    }
}
