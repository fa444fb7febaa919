/*
 * Shows the signed-in user's course documents in a pull-to-refresh list and lets each row be
 * opened in a viewer or downloaded to external storage. onCreate reads the "userInfo" preferences,
 * whose "id" and "token" entries go into the requests. initView then binds the widgets and creates
 * the progress dialog before initData starts the first load. loadListView posts the user id,
 * parses the JSON "body" into listData and hands it to initAdapter, which builds a new adapter on
 * each load. A row's read action passes its DocInfo to readDoc, which launches DocViewActivity;
 * its download action asks the server for a URL through getDownloadUrl, and downloadDoc then saves
 * the file into a fixed folder.
 */
package com.talrilix.kuaikao.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.baidu.bdocreader.BDocInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.adapter.McxBaseAdapter;
import com.talrilix.kuaikao.model.DocInfo;
import com.talrilix.kuaikao.utils.DocSizeFormat;
import com.talrilix.kuaikao.utils.FSParameter;
import com.talrilix.kuaikao.utils.JSONUtil;
import com.talrilix.kuaikao.utils.ToastUtils;
import com.talrilix.kuaikao.view.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 课件资料界面
 */
public class CourseWareActivity extends AppCompatActivity {

    /**
     * Replaced by a new instance on every successful load, so rows from earlier loads are not
     * kept.
     */
    private McxBaseAdapter mcxBaseAdapter;

    private TextView baseTitle;
    private ImageView baseBack;
    private PullToRefreshScrollView scrollView;
    private MyListView listview;
    /**
     * Holds the last loaded documents; Gson replaces it whole on a non-empty body, and it is
     * cleared on an empty one.
     */
    private List<DocInfo> listData = new ArrayList<>();
    private TextView tvBottom;
    /**
     * Opened in onCreate before any request is made; supplies the "id" and "token" values.
     */
    private SharedPreferences sp;
    /**
     * Created in initView; the list request shows and cancels it, so initView must run before the
     * first loadListView.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_ware);

        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        // Order matters: initData sends a request whose onBefore uses progressDialog, and only
        // initView creates it.
        initView();
        initData();

    }

    /**
     * Loads once straight away, then loads again on each pull gesture.
     */
    private void initData() {
        loadListView();
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Sets the header's last-updated label to the current date and time before
                // fetching again.
                String label = DateUtils.formatDateTime(CourseWareActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadListView();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(CourseWareActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadListView();
                scrollView.onRefreshComplete();
            }
        });
    }

    /**
     * 加载文档列表
     */
    private void loadListView() {
        // The JSON body carries only userId; the token travels in a header instead.
        String url = "https://kuaikao.example/api/v1/auth/getDoc";
        FSParameter fsParameter = new FSParameter();
        fsParameter.putParameter("userId",sp.getString("id",""));
        OkHttpUtils
                .postString()
                .mediaType(fsParameter.getMediaType())
                .content(fsParameter.getParametersJsonString())
                .url(url)
                .addHeader("token",sp.getString("token",""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On a transport failure only a toast is shown, so listData and the
                        // current adapter keep their previous contents.
                        AbToastUtil.showToast(CourseWareActivity.this, "网络错误！");
                        progressDialog.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Code "0" means success and "-1" a server error. Any other code leaves
                        // the list unchanged, and onAfter still closes the dialog.
                        String code = JSONUtil.getString(response,"code","");
                        if(code.equals("0")) {
                            // If a "0" response has no "body" text, nothing is changed.
                            if(response.contains("body")) {
                            String body = JSONUtil.getString(response,"body","");
                            // An empty string or "[]" counts as no documents: the list is cleared
                            // and an empty adapter is installed, so the old rows disappear.
                            if (body != null && !body.equals("") && !body.equals("[]")) {
                                Gson gson = new Gson();
                                // The TypeToken keeps the generic element type, so Gson builds
                                // DocInfo objects rather than plain maps.
                                listData = gson.fromJson(body, new TypeToken<List<DocInfo>>() { }.getType());
                                initAdapter();
                            } else {
                                listData.clear();
                                initAdapter();
                            }
                        }}else if(code.equals("-1")) {
                            ToastUtils.show(CourseWareActivity.this, "服务器异常！");
                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        scrollView.onRefreshComplete();
                        progressDialog.cancel();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        progressDialog.setMessage("正在请求数据，请稍后....");
                        progressDialog.show();
                    }
                });

    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Each row binds one DocInfo. The adapter is anonymous so that its click handlers can call
        // this activity's methods with that row's final docInfo.
        mcxBaseAdapter = new McxBaseAdapter<DocInfo>(this, R.layout.doc_item) {
            @Override
            protected void initListCell(int position, View listCell, ViewGroup parent) {
                final DocInfo docInfo = getItem(position);
                SimpleDraweeView image = (SimpleDraweeView) listCell.findViewById(R.id.img_doc);
                TextView docName = (TextView) listCell.findViewById(R.id.tv_doc_name);
                TextView docSize = (TextView) listCell.findViewById(R.id.tv_doc_size);
                TextView docPage = (TextView) listCell.findViewById(R.id.tv_doc_page);
                TextView courseName = (TextView) listCell.findViewById(R.id.tv_course);
                TextView docRead = (TextView) listCell.findViewById(R.id.tv_read);
                TextView docDownload = (TextView) listCell.findViewById(R.id.tv_download);

                // A null or empty image URL falls back to the bundled document icon.
                if (docInfo.getImageUrl() != null && !docInfo.getImageUrl().equals("")) {
                    image.setImageURI(Uri.parse(docInfo.getImageUrl()));
                } else {
                    image.setBackgroundResource(R.mipmap.icon_doc);
                }
                docName.setText(docInfo.getName());
                // fileSize must be a decimal integer string within int range; the parsed value is
                // widened to long for DocSizeFormat.
                long size = Integer.parseInt(docInfo.getFileSize());
                docSize.setText("大小：" + DocSizeFormat.getDataSize(size));
                docPage.setText("共 " + docInfo.getPages() + " 页");
                courseName.setText(docInfo.getCourseName());

                //阅读文档
                docRead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        readDoc(docInfo);
                    }
                });
                //下载文档
                docDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDownloadUrl(docInfo);
                    }
                });
            }

        };
        mcxBaseAdapter.notifyDataSetChanged();
        mcxBaseAdapter.addAll(listData);
        // Setting the adapter on each load replaces whatever the list showed before.
        listview.setAdapter(mcxBaseAdapter);
    }

    /**
     * 获取下载地址
     * @param docInfo
     */
    private void getDownloadUrl(final DocInfo docInfo) {
        // A second request, in which the server turns the docId into a download URL returned as
        // the body.
        String url = "https://kuaikao.example/api/v1/auth/getDocDownload";
        FSParameter parameter = new FSParameter();
        parameter.putParameter("docId",docInfo.getId());
        OkHttpUtils.postString()
                .url(url)
                .mediaType(parameter.getMediaType())
                .content(parameter.getParametersJsonString())
                .addHeader("token",sp.getString("token",""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(CourseWareActivity.this,"请检查网络！");
                    }

                    @Override
                    public void onResponse(String response) {
                        String code = JSONUtil.getString(response,"code","");
                        // Only code "0" goes on to the download; other codes end with no message.
                        if (code.equals("0")) {
                            // The body string is used as-is as the URL to fetch.
                            String body = JSONUtil.getString(response,"body","");
                            //下载文档方法
                            downloadDoc(body,docInfo);

                        }
                    }
                });

    }

    /**
     * 阅读文档 方法
     * @param docInfo
     */
    private void readDoc(DocInfo docInfo) {
        // Builds a BDocInfo from the row data: the memo field serves as the viewer's document id
        // and the format field as its type.
        String host = "BCEDOC";
        String docId = docInfo.getMemo();
        String docType = docInfo.getFormat();
        String token = "TOKEN";
        String thisDocDir = "";
        // pages must parse as an int, the same rule that applies to fileSize.
        int totalPage = Integer.parseInt(docInfo.getPages());
        String docTitle = docInfo.getName();
        int startPage = 1;

        BDocInfo bDocInfo = new BDocInfo(host, docId, docType, token)//必填项
                .setLocalFileDir(thisDocDir)//选填项：本地文件目录
                .setTotalPage(totalPage)//选填项：设置文档总页数
                .setDocTitle(docTitle)//选填项：设置文档名称
                .setStartPage(startPage);//选填项：设置开始页码
        Intent intent = new Intent(this, DocViewActivity.class);
        // The whole BDocInfo is passed to DocViewActivity under the key "ONE_DOC".
        intent.putExtra("ONE_DOC", bDocInfo);
        startActivity(intent);
    }


    /**
     * Saves the file at downloadUrl into the kuaikaoDownload folder on external storage, named
     * name.format; for example, "Notes" and "pdf" give Notes.pdf.
     */
    private void downloadDoc(String downloadUrl,final DocInfo docInfo) {
        String path = Environment.getExternalStorageDirectory() + "/kuaikaoDownload/";
        File file = new File(path);
        // mkdir creates only the last path segment, and its result is not checked.
        if(!file.exists()) {
            file.mkdir();
        }
        String fileName = docInfo.getName()+"."+docInfo.getFormat();
        // Before any network call, rejects names that would resolve outside the folder, such as a
        // document name containing "../".
        if (!isInsideDir(path, fileName)) {
            ToastUtils.show(CourseWareActivity.this,"下载失败！");
            return;
        }
        OkHttpUtils
                .get()
                .url(downloadUrl)
                .build()
                .execute(new FileCallBack(path,fileName)
                {

                    @Override
                    public void inProgress(float progress, long total) {

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.show(CourseWareActivity.this,"下载失败！");
                    }

                    @Override
                    public void onResponse(File response) {
                        ToastUtils.show(CourseWareActivity.this,"下载成功！");
                        ToastUtils.show(CourseWareActivity.this,"请在"+ Environment.getExternalStorageDirectory()+"/kuaikaoDownload/"+"查看下载内容");
                    }
                });
    }

    /**
     * Resolves both the folder and the folder plus name to canonical paths and requires the target
     * to sit below the folder. For example, dir "/sdcard/kuaikaoDownload/" with name "a.pdf" gives
     * "/sdcard/kuaikaoDownload/a.pdf", which starts with the base plus the separator, so the
     * result is true. With "../a.pdf" the target becomes "/sdcard/a.pdf", so the result is false,
     * and an IOException also gives false.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // Appending the separator stops a sibling such as "/sdcard/kuaikaoDownloadX/a.pdf"
            // from passing the prefix test.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void initView() {
        //初始化标题
        baseTitle = (TextView) findViewById(R.id.tv_title);
        baseTitle.setText("课件资料");
        baseBack = (ImageView) findViewById(R.id.iv_back);
        baseBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressDialog = new ProgressDialog(this);
        tvBottom = (TextView) findViewById(R.id.tv_bootom);
        listview = (MyListView) findViewById(R.id.lv_course_ware);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        // Only pulling down from the top starts a refresh.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        //设置上拉加载下拉刷新文字
        ILoadingLayout startLayout = scrollView.getLoadingLayoutProxy(true, false);
        startLayout.setPullLabel("正在下拉刷新...");
        startLayout.setRefreshingLabel("正在玩命加载中...");
        startLayout.setReleaseLabel("放开以刷新");

        ILoadingLayout endLayout = scrollView.getLoadingLayoutProxy(false, true);
        endLayout.setPullLabel("正在上拉加载...");
        endLayout.setRefreshingLabel("正在玩命加载中...");
        endLayout.setReleaseLabel("放开以加载");


        // Posted to the view's queue so it runs after layout, and the screen starts scrolled to
        // the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });

    }
}
