/*
 * What one backend reply carried: its status ("0" is success), its desc, read as the message, and
 * its data, which getData, getResult and getList all return.
 */
package unnamed;

import java.util.List;

public class ApiResult {

    private String status;
    private String desc;
    private Object data;

    public boolean isSuccess() {
        return "0".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Object getData() {
        return data;
    }

    public Object getResult() {
        return data;
    }

    public List getList() {
        return (List) data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
