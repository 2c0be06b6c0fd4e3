/*
 * Builds and shows an FTP server entry dialog that either adds a new saved connection or replaces
 * an existing one. Both constructors run setupDialog to inflate the form, optionally prefill it,
 * then create and show the dialog before binding listeners, because the positive button only
 * exists once the dialog is shown. Every field change calls updateOkState, which gates the OK
 * button. OK packs the form into a SessionLink, writes it through HostConnectionDao, sends message
 * 0 to finishHandler and dismisses. The passive-mode hint in ftpMsgText is recomputed whenever the
 * host address or the transfer mode changes.
 */
package com.veltazo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltazo.archive.FileUtils;
import com.veltazo.archive.HostConnectionDao;
import com.veltazo.comicscreen.R;
import com.veltazo.model.SessionLink;

public class ConnectionDialog extends AlertDialog.Builder {

    //Widget
    private LinearLayout hostPortLayout;
    private LinearLayout modeLayout;
    private EditText hostNameEdit;
    private EditText hostIpEdit;
    private EditText hostPortEdit;
    private CheckBox utf8Check;
    private RadioGroup modeGroup;
    private RadioButton activeRadio;
    private RadioButton passiveRadio;
    private EditText userIdEdit;
    private EditText passwordEdit;
    private ImageButton expandButton;
    private LinearLayout expandLayout;
    private RadioGroup poolGroup;
    private RadioButton poolRadio0;
    private RadioButton poolRadio1;
    private RadioButton poolRadio2;
    private EditText remarkEdit;
    private TextView ftpMsgText;

    /**
     * Positive button taken from the shown dialog in bindListeners; it is null until then, so
     * updateOkState must not run before that assignment.
     */
    private Button okButton;
    /**
     * Dialog built from this builder, kept so the OK handlers can dismiss it after saving.
     */
    private AlertDialog dialog;

    /**
     * Opens an empty form for adding a connection; finishHandler receives an empty message 0 after
     * a successful save.
     */
    public ConnectionDialog(Activity activity, Handler finishHandler)
    {
        super(activity);

        setupDialog(activity);

        // Active mode is the default selection; this runs before the group's listener is attached,
        // so it touches neither the OK state nor the hint text.
        modeGroup.check(activeRadio.getId());

        //dialog
        dialog=create();
        // The dialog must be shown before bindListeners, since getButton returns null until the
        // dialog has created its buttons.
        dialog.show();


        bindListeners();
        bindExpandButton();



        //OK button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlStr = hostIpEdit.getText().toString();
                if(urlStr.contains("/")) {
                    urlStr = urlStr.substring(0, urlStr.indexOf("/"));
                }

                // Form values map onto SessionLink as follows: host is the display name, address the
                // server address, port the port, mode the mode, userId the user id,
                // encoding the UTF-8 flag, height the pool index and referer the remark;
                // type is fixed at 3 for these entries.
                SessionLink host = new SessionLink();
                host.host = hostNameEdit.getText().toString();
                host.type = 3;
                host.address = urlStr;
                // The port text must parse as an int; updateOkState only enables OK once that text
                // is non-empty.
                host.port = Integer.parseInt(hostPortEdit.getText().toString());
                host.mode = (modeGroup.getCheckedRadioButtonId()==activeRadio.getId() ? 0 : 1);   //0:active, 1:passive
                host.userId = userIdEdit.getText().toString();
                host.password = passwordEdit.getText().toString();  //pwd
                host.encoding = utf8Check.isChecked() ? 1 : 0;    //1:utf-8
                host.height = getPoolIndex();    //0~2
                host.referer = remarkEdit.getText().toString();  //remark
                host.temp1 = 0;

                // insertAndClose both adds the row and releases the DAO, so no separate close
                // follows here.
                HostConnectionDao dao = HostConnectionDao.open(activity, true);
                dao.insertAndClose(activity, host);

                // The handler is notified before the dismiss so the caller can refresh its list;
                // only message code 0 is sent.
                finishHandler.sendEmptyMessage(0);

                dialog.dismiss();
            }
        });

    }

    /**
     * Maps the checked pool radio to 0, 1 or 2, falling back to 0 when nothing or another button
     * is checked; for example poolRadio1 checked gives 1, which is stored in SessionLink.height.
     */
    private int getPoolIndex() {
        if(poolGroup.getCheckedRadioButtonId()==poolRadio2.getId()) {
            return 2;
        } else if(poolGroup.getCheckedRadioButtonId()==poolRadio1.getId()) {
            return 1;
        } else {
            return 0;
        }
    }
    /**
     * Inverse of getPoolIndex: 2 and 1 select their own buttons, and any other value, such as 0 or
     * an out-of-range 5, selects poolRadio0.
     */
    private int getPoolButtonId(int index) {
        if(index==2) {
            return poolRadio2.getId();
        } else if(index==1) {
            return poolRadio1.getId();
        } else {
            return poolRadio0.getId();
        }
    }

    /**
     * Opens the form prefilled from an existing host for editing; on OK the stored entry is
     * replaced by a freshly built one.
     */
    public ConnectionDialog(Activity activity, Handler finishHandler, SessionLink host)
    {
        super(activity);

        setupDialog(activity);

        // Fields are filled before any listener is attached, so these calls do not run
        // updateOkState, and bindListeners then disables OK until the user changes a field.
        hostNameEdit.setText(host.host);
        hostIpEdit.setText(host.address);
        hostPortEdit.setText(String.valueOf(host.port));
        utf8Check.setChecked(host.encoding==1);
        modeGroup.check(host.mode==0 ? activeRadio.getId() : passiveRadio.getId());
        userIdEdit.setText(host.userId);
        passwordEdit.setText(host.password);
        // height holds the pool index written by getPoolIndex, so it is turned back into a button
        // id through getPoolButtonId.
        poolGroup.check(getPoolButtonId(host.height));
        remarkEdit.setText(host.referer);

        // Shows the passive-mode hint on open under the same rule the listeners use: mode 1 and an
        // address that FileUtils.isValidAddress rejects.
        if(host.mode==1 && !FileUtils.isValidAddress(host.address)) {
            ftpMsgText.setText(R.string.info_msg4);
        }

        //dialog
        dialog=create();
        dialog.show();


        bindListeners();
        bindExpandButton();



        //OK button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlStr = hostIpEdit.getText().toString();
                if(urlStr.contains("/")) {
                    urlStr = urlStr.substring(0, urlStr.indexOf("/"));
                }

                SessionLink newHost = new SessionLink();
                newHost.host = hostNameEdit.getText().toString();
                newHost.type = 3;
                newHost.address = urlStr;
                newHost.port = Integer.parseInt(hostPortEdit.getText().toString());
                newHost.mode = (modeGroup.getCheckedRadioButtonId()==activeRadio.getId() ? 0 : 1);   //0:active, 1:passive
                newHost.userId = userIdEdit.getText().toString();
                newHost.password = passwordEdit.getText().toString();  //pwd
                newHost.encoding = utf8Check.isChecked() ? 1 : 0;    //1:utf-8
                newHost.height = getPoolIndex();    //0~2
                newHost.referer = remarkEdit.getText().toString();  //remark
                newHost.temp1 = 0;

                HostConnectionDao dao = HostConnectionDao.open(activity, true);
                // update takes the original host to locate the stored row and newHost as its
                // replacement; unlike insertAndClose, the DAO must be closed explicitly
                // afterwards.
                dao.update(host, newHost);  //host->newhost
                dao.close();

                finishHandler.sendEmptyMessage(0);

                dialog.dismiss();
            }
        });
    }


    /**
     * Shared setup for both constructors: title, icon, form view and buttons. It must run before
     * create, because the builder applies these settings when the dialog is created.
     */
    private void setupDialog(Context context)
    {
        setTitle("FTP Server");
        setIcon(FileUtils.resolveThemeResourceId(context, R.attr.ic_host_storage));
        setCancelable(true);
        bindViews(context);

        //dialog button listener
        setPositiveButton(R.string.dialog_ok_msg, null);
        setNegativeButton(R.string.dialog_cancel_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

    }

    /**
     * Inflates the FTP form layout, caches every widget in a field for the listeners and OK
     * handlers, and installs the view on the builder.
     */
    private void bindViews(Context context)
    {
        View dialogview = View.inflate(context, R.layout.item_dialog_host_ftp, null);

        hostPortLayout = (LinearLayout)dialogview.findViewById(R.id.pop_connection_hostport_layout);
        modeLayout = (LinearLayout) dialogview.findViewById(R.id.pop_connection_mode_layout);
        hostNameEdit = (EditText)dialogview.findViewById(R.id.pop_connection_hostnm_edit);
        hostIpEdit = (EditText)dialogview.findViewById(R.id.pop_connection_hostip_edit);
        hostPortEdit = (EditText)dialogview.findViewById(R.id.pop_connection_hostport_edit);
        utf8Check = (CheckBox)dialogview.findViewById(R.id.pop_connection_utf8_chk);
        modeGroup = (RadioGroup)dialogview.findViewById(R.id.pop_connection_mode_rdgup);
        activeRadio = (RadioButton)dialogview.findViewById(R.id.pop_connection_rdo_active);
        passiveRadio = (RadioButton)dialogview.findViewById(R.id.pop_connection_rdo_passive);
        userIdEdit = (EditText)dialogview.findViewById(R.id.pop_connection_userid_edit);
        passwordEdit = (EditText)dialogview.findViewById(R.id.pop_connection_passwd_edit);
        expandButton = (ImageButton) dialogview.findViewById(R.id.pop_connection_expand_btn);
        expandLayout = (LinearLayout) dialogview.findViewById(R.id.pop_connection_expand_layout);
        poolGroup = (RadioGroup)dialogview.findViewById(R.id.pop_connection_pool_rdgup);
        poolRadio0 = (RadioButton)dialogview.findViewById(R.id.pop_connection_rdo_pool_0);
        poolRadio1 = (RadioButton)dialogview.findViewById(R.id.pop_connection_rdo_pool_1);
        poolRadio2 = (RadioButton)dialogview.findViewById(R.id.pop_connection_rdo_pool_2);
        remarkEdit = (EditText)dialogview.findViewById(R.id.pop_connection_remark_edit);
        ftpMsgText = (TextView)dialogview.findViewById(R.id.pop_connection_ftpmsg2);

        //set English keyboard
        hostIpEdit.setPrivateImeOptions("defaultInputmode=english=true");
        // Applied to the address, user id and password fields only; the name, port and remark
        // fields keep the default input mode.
        userIdEdit.setPrivateImeOptions("defaultInputmode=english=true");
        passwordEdit.setPrivateImeOptions("defaultInputmode=english=true");

        // Extra settings start collapsed; bindExpandButton toggles them.
        expandLayout.setVisibility(View.GONE);


        setView(dialogview);
        return;
    }

    //Listeners
    private void bindListeners()
    {
        // Starts disabled; only updateOkState enables it, once name, address and port meet its
        // rule.
        okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setEnabled(false);

        hostNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateOkState();
            }
        });
        hostIpEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateOkState();
                // Recomputes the passive-mode hint from the current mode and the new address; the
                // empty string clears it.
                if(modeGroup.getCheckedRadioButtonId()==passiveRadio.getId() && !FileUtils.isValidAddress(hostIpEdit.getText().toString())) {
                    ftpMsgText.setText(R.string.info_msg4);
                } else {
                    ftpMsgText.setText("");
                }
            }
        });
        hostPortEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateOkState();
            }
        });

        utf8Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The UTF-8 flag does not affect validity, but a change still reruns the check.
                updateOkState();
            }
        });

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                updateOkState();
                // Uses the newly checked id passed to the callback rather than rereading the
                // group, with the same rule as the address watcher.
                if(id==passiveRadio.getId() && !FileUtils.isValidAddress(hostIpEdit.getText().toString())) {
                    ftpMsgText.setText(R.string.info_msg4);
                } else {
                    ftpMsgText.setText("");
                }
            }
        });

        userIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateOkState();
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateOkState();
            }
        });

        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateOkState();
            }
        });

        poolGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The pool choice does not affect validity either, but a change still reruns the
                // check.
                updateOkState();
            }
        });
    }

    //toggle the extra settings
    private void bindExpandButton()
    {
        // Collapsing rotates the arrow to 180 degrees and expanding sets it back to 0, so the
        // icon's orientation follows the section's state.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(expandLayout.getVisibility()== View.VISIBLE) {
                    expandLayout.setVisibility(View.GONE);
                    expandButton.setRotation(180);
                } else {
                    expandLayout.setVisibility(View.VISIBLE);
                    expandButton.setRotation(0);
                }
            }
        });
    }

    //OK is enabled only with name, host without ':' and port filled in
    private void updateOkState() {
        if(!hostNameEdit.getText().toString().isEmpty() && !hostIpEdit.getText().toString().isEmpty() && !hostPortEdit.getText().toString().isEmpty() && !hostIpEdit.getText().toString().contains(":")) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }


}
