/*
 * Lists the folders loaded by FolderDao and returns the tapped folder's name as the "FOLDER_NAME"
 * result extra with RESULT_OK. The title comes from the "TITLE_TEXT" extra. initView creates the
 * DAO, initListeners sets up the RecyclerView, and initExtra loads the folders and attaches the
 * adapter and click listener, so it needs the RecyclerView from initListeners.
 */
package com.it.hophucquan.downloadvideo2017.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.it.hophucquan.downloadvideo2017.R;
import com.it.hophucquan.downloadvideo2017.base.BaseTitleActivity;
import com.it.hophucquan.downloadvideo2017.widget.recycler.DividerItemDecoration;
import com.quan.libdownloader.db.dao.FolderDao;
import com.quan.libdownloader.model.Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择其他分类文件夹
 */
public class OtherFolderActivity extends BaseTitleActivity {
    private RecyclerView recyclerView;
    private List<Folder> folders;
    private FolderListAdapter folderAdapter;
    private FolderDao folderLoader;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_other_folder);
        folderLoader = new FolderDao(context);
        // An empty list until initExtra replaces it with the folders from the DAO.
        folders = new ArrayList<>();
    }

    @Override
    protected void initListeners() {
        initTitleBarText();
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText(getIntent().getStringExtra("TITLE_TEXT"));
        titleActionText.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getResources().getDrawable(R.drawable.shape_recycler_linear_devider)));
    }

    @Override
    protected void initExtra() {
        super.initExtra();
        folders = folderLoader.getFolders();
        folderAdapter = new FolderListAdapter(R.layout.adapter_other_folder_item, folders);
        recyclerView.setAdapter(folderAdapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The name is read from the adapter's own data at the tapped position, so it
                // matches the row shown.
                intent.putExtra("FOLDER_NAME", ((FolderListAdapter) adapter).getData().get(position).name);


                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Binds each folder to a row showing only its name.
     */
    class FolderListAdapter extends BaseQuickAdapter<Folder, BaseViewHolder> {

        public FolderListAdapter(int layoutResId, List<Folder> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Folder item) {
            helper.setText(R.id.text, item.name);
        }
    }
}
