/*
 * An account-abnormal notice: the text to show and the actions offered as buttons.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountIllegalData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String content = "";
    public List<Action> actionList = new ArrayList<Action>();

    public static class Action implements Serializable {

        private static final long serialVersionUID = 1L;

        public String buttonName = "";
        /** What the button does: "exit" or "userSafetyAuth". */
        public String buttonOnclick = "";
    }
}
