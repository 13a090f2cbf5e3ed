/*
 * A platform broadcast's code: its first four characters are the command id, and the rest, for a
 * TLV set ("0003"), is a run of items, each a four-character tag, a four-digit decimal length and
 * that many characters of value. A short or malformed rest ends the list where it breaks.
 */
package com.ralreno.oncon.data;

import java.util.ArrayList;
import java.util.List;

public class ResponseMessage {

    public String commandId = "";
    public List<TlvBean> list = new ArrayList<TlvBean>();

    public ResponseMessage(String codeid) {
        if (codeid == null || codeid.length() < 4) {
            return;
        }
        commandId = codeid.substring(0, 4);
        int i = 4;
        while (i + 8 <= codeid.length()) {
            int len;
            try {
                len = Integer.parseInt(codeid.substring(i + 4, i + 8));
            } catch (NumberFormatException e) {
                break;
            }
            if (len < 0 || i + 8 + len > codeid.length()) {
                break;
            }
            TlvBean bean = new TlvBean();
            bean.tag = codeid.substring(i, i + 4);
            bean.value = codeid.substring(i + 8, i + 8 + len);
            list.add(bean);
            i += 8 + len;
        }
    }
}
