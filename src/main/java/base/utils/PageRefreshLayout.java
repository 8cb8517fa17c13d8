/*
 * Pull-to-refresh list that wraps an inflated RecyclerView layout and tracks 1-based paging. With
 * the three-argument init, pulling down resets the page to 1 and pulling up increments it, and
 * both then call Opt.loadData. The caller reports back through success or fail. success(total)
 * uses the total and the current page to decide whether more pages exist, toggles load-more, adds
 * the end footer on the last page and shows the empty view when no rows remain.
 */
package base.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.R;

import com.base.utils.XUtils;
import com.base.utils.XViewHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Objects;

public class PageRefreshLayout extends SmartRefreshLayout {
    private RecyclerView recyclerView;
    private TextView textEnd;
    private TextView textEmpty;
    private ImageView backToTop;
    /**
     * 1-based; refresh and reset set it back to 1, and load-more adds one before loading.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private int total = 0;
    private BaseQuickAdapter mAdapter;
    private Opt opt;
    public PageRefreshLayout(Context context) {
        super(context);
        onStart(context);
    }

    public PageRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onStart(context);
    }

    public PageRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onStart(context);
    }

    /**
     * Called from every constructor: inflates the content layout, finds the list, empty view and
     * back-to-top view, and builds the end-of-list footer in code.
     */
    private void onStart(Context context) {
        XViewHelper helper = new XViewHelper(context, R.layout.layout_page_refresh);
        recyclerView = helper.getView(R.id.recyclerView);
        textEnd = new TextView(context);
        textEnd.setText("已加载全部数据");
        // Full width and 80dp high; used as the footer once the last page has loaded.
        textEnd.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XUtils.value2dp(80)));
        textEnd.setGravity(Gravity.CENTER);
        textEmpty = helper.getView(R.id.empty);
        backToTop = helper.getView(R.id.backTop);
        addView(helper.getConvertView());
    }

    /**
     * Attaches the adapter and layout manager without refresh or load-more listeners and leaves
     * opt unset, so refresh() needs the three-argument init instead.
     */
    public void init(BaseQuickAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // Header and footer rows span the whole row; for example, with 3 columns the footer takes
        // 3 spans and each item takes 1.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getItemViewType(position) == BaseQuickAdapter.HEADER_VIEW || adapter.getItemViewType(position) == BaseQuickAdapter.FOOTER_VIEW ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                }
            });
        }
        this.mAdapter = adapter;
    }

    public void init(BaseQuickAdapter adapter, RecyclerView.LayoutManager layoutManager, Opt opt) {
        this.opt = opt;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getItemViewType(position) == BaseQuickAdapter.HEADER_VIEW || adapter.getItemViewType(position) == BaseQuickAdapter.FOOTER_VIEW ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                }
            });
        }
        // Load-more advances the page before asking for data, so loadData sees the new page
        // number.
        setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageIndex++;
                opt.loadData();
            }
        });
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                opt.loadData();
            }
        });
        this.mAdapter = adapter;
    }


    public void setItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        recyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * Needs opt from the three-argument init, since opt is null otherwise.
     */
    public void refresh() {
        pageIndex = 1;
        opt.loadData();
    }
    /**
     * Clears the paging state without loading anything.
     */
    public void reset() {
        pageIndex = 1;
        total = 0;
    }
    public void success(int total) {
        this.total = total;
        // Footers are removed first, so repeated calls never stack the end footer.
        mAdapter.removeAllFooterView();
        // More pages exist only while the total exceeds what the loaded pages hold; with total 45
        // and page size 20, page 2 gives 45 > 40 and keeps load-more on, while page 3 gives 45 >
        // 60, which is false, and adds the end footer.
        if ((total > pageIndex * pageSize) && total != 0) {
            setEnableLoadMore(true);
        } else {
            setEnableLoadMore(false);
            mAdapter.addFooterView(textEnd);
        }
        mAdapter.notifyDataSetChanged();
        // Footers are subtracted so that the end footer alone does not hide the empty view.
        if (mAdapter.getItemCount() - mAdapter.getFooterLayoutCount() == 0) {
            textEmpty.setVisibility(VISIBLE);
        } else {
            textEmpty.setVisibility(GONE);
        }
        // Both finish calls are delayed by 500 ms, whichever of refresh or load-more is running.
        finishLoadMore(500);
        finishRefresh(500);
    }
    /**
     * Unlike success(int), this leaves footers and load-more state as they are, and its empty
     * check counts every adapter item, footers included.
     */
    public void success() {
        finishLoadMore(500);
        finishRefresh(500);
        // Throws NullPointerException if no adapter has been set on the list.
        Objects.requireNonNull(recyclerView.getAdapter()).notifyDataSetChanged();
        if (Objects.requireNonNull(recyclerView.getAdapter()).getItemCount() == 0) {
            textEmpty.setVisibility(VISIBLE);
        } else {
            textEmpty.setVisibility(GONE);
        }
    }

    public void fail() {
        // Undoes the increment made by load-more so the next attempt asks for the same page; the
        // page never drops below 1.
        if (pageIndex > 1) pageIndex--;
        finishLoadMore(500);
        finishRefresh(500);
    }

    public TextView getTextEmpty() {
        return textEmpty;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }


    public interface Opt {
        void loadData();
    }
}
