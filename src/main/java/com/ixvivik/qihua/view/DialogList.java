/*
 * A list dialog built from a string array whose first entry is the title and whose other entries
 * become tappable rows. create() inflates a layout into a second, styled Dialog. It sizes that
 * dialog to 88% of the screen width, adds one row per item and shows it. onClick passes the tapped
 * row's zero-based index to the DialogOnitem callback, then dismisses the inner dialog. create()
 * does not show this outer Dialog's own window.
 */
package com.ixvivik.qihua.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;

@SuppressLint("Override")
public class DialogList extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * The dialog actually shown; it is assigned only in create(), which also adds the rows that
     * call onClick.
     */
    private Dialog customDialog;
    private DialogOnitem OnItemClickListener;
    private String[] content;

    public DialogList(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, String[] content,
        DialogOnitem OnItemClickListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.OnItemClickListener = OnItemClickListener;
        this.content = content;
    }

    @Override
    public void create() {
        new DisplayMetrics();
        double screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        Double.isNaN(screenWidth);
        // For example a 1080 px wide screen gives (int) 950.4 = 950 px.
        int width = (int) ((screenWidth) * 0.88D);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_list, null);
        this.customDialog = new Dialog(this.context, R.style.MyDialog);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.customDialog.setContentView(dialogView, params);
        this.customDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = this.customDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setAttributes(layoutParams);
        LinearLayout parentView = (LinearLayout) dialogWindow.findViewById(R.id.parentView);
        try {

            // content[0] is the title, the remaining entries are the list items
            TextView titletextview = (TextView) dialogWindow.findViewById(R.id.title_textview);
            titletextview.setText(content[0]);
            // An empty title hides both the title view and the divider below it, leaving only the
            // rows.
            if (content[0].equals("")) {
                dialogWindow.findViewById(R.id.dialog_line).setVisibility(View.GONE);
                titletextview.setVisibility(View.GONE);
            }
            int length = content.length;
            // Rows start at index 1, so an array holding only the title produces no rows.
            for (int i = 1; i < length; i++) {
                View view = inflater.inflate(R.layout.dialog_list_item, null);
                TextView textview = (TextView) view.findViewById(R.id.tv_title);
                textview.setText(content[i]);
                parentView.addView(view);
                // The last row hides its divider so the list does not end with a line.
                if (i == (length - 1))
                    view.findViewById(R.id.view_divder_line).setVisibility(View.GONE);
                // The tag drops the title offset, so the row for content[3] reports index 2.
                view.setTag(i - 1);
                view.setOnClickListener(this);
            }

        } catch (Exception e) {
        }
        this.customDialog.show();
    }

    @Override
    public void onClick(View clickedView) {
        int i;
        // A view without a tag is mapped to 100; that value, like a tag of 100, only dismisses the
        // dialog without calling the listener.
        if (((Integer) clickedView.getTag()) == null)
            i = 100;
        else
            i = ((Integer) clickedView.getTag()).intValue();
        if (i == 100) {
            this.customDialog.dismiss();

        } else {
            // The listener is optional; when it is null the dialog still dismisses.
            if (this.OnItemClickListener != null)
                this.OnItemClickListener.onItemClickListener((Integer) clickedView.getTag());
            this.customDialog.dismiss();
        }
    }
}
