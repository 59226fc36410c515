/*
 * Stand-in for the Facebook Android SDK 3.x widget.LoginButton. Sign-in is not rebuilt: a click
 * asks for the user's first name, last name, e-mail, gender and birthday in a small dialog, and
 * OK opens the active Session for that user, whose callbacks are then called. As on Graph, the
 * e-mail and birthday are handed out only with their read permissions, and a field left empty is
 * absent. The user's id is derived from what was typed, so the same person keeps the same id.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {

    private static final String[] FIELDS = {"first_name", "last_name", "email", "gender", "birthday"};
    private static final String[] HINTS = {"First name", "Last name", "E-mail", "Gender (male/female)",
            "Birthday (MM/DD/YYYY)"};

    private List<String> readPermissions = new ArrayList<String>();
    private SessionLoginBehavior loginBehavior;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                askForUser();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    /** Every behaviour signs in through the same dialog here. */
    public void setLoginBehavior(SessionLoginBehavior behavior) {
        loginBehavior = behavior;
    }

    /**
     * A click always opens this dialog, even with a session open, where the SDK button instead
     * offers to log out and reads Log out.
     */
    private void askForUser() {
        final LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        for (String hint : HINTS) {
            EditText field = new EditText(getContext());
            field.setHint(hint);
            form.addView(field);
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Log in with Facebook")
                .setView(form)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Object> user = new HashMap<String, Object>();
                        StringBuilder typed = new StringBuilder();
                        for (int i = 0; i < FIELDS.length; i++) {
                            String value = ((EditText) form.getChildAt(i)).getText().toString().trim();
                            typed.append(value).append('\n');
                            if (value.length() > 0 && granted(FIELDS[i])) {
                                user.put(FIELDS[i], value);
                            }
                        }
                        // Every field typed, granted or not, feeds a name-based UUID, and masking
                        // its high 64 bits with Long.MAX_VALUE clears the sign bit, so the id is a
                        // non-negative decimal string; empty fields still add a newline, which
                        // keeps field positions apart.
                        UUID id = UUID.nameUUIDFromBytes(typed.toString().getBytes());
                        user.put("id", String.valueOf(id.getMostSignificantBits() & Long.MAX_VALUE));
                        Session.openActiveSession(new GraphUser(user));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private boolean granted(String field) {
        if ("email".equals(field)) {
            return readPermissions.contains("email");
        }
        if ("birthday".equals(field)) {
            return readPermissions.contains("user_birthday");
        }
        return true;
    }
}
