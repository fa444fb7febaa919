// Stand-in for the Baidu document reader SDK's BDocView, which no registry serves here. The real
// view renders the document's pages; this one cannot, and only shows the title and page number.
package com.baidu.bdocreader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BDocView extends TextView {
    public BDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadDoc(BDocInfo info) {
        String title = info.getDocTitle() == null ? "" : info.getDocTitle();
        setText(title + "\n第 " + info.getStartPage() + " / " + info.getTotalPage() + " 页");
    }
}
