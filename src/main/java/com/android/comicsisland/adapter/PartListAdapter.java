/*
 * Binds the chapter rows of one book in a recycler list, drawing each PartInfoBean into a
 * PartViewHolder. Each row gets a lock badge chosen from the chapter's price and purchase fields,
 * a highlight for the chapter set by setCurrentPartId, and a download marker for ids given to
 * setSelectedPartIds. The book passed to the constructor drives the layout: when its status is "1"
 * the chapter cover is hidden and the name may grow wider; otherwise the cover is loaded through
 * the shared ImageLoader. The library base class calls onCreateItemHolder and onBindItem, which
 * forward to the typed createViewHolder and bindViewHolder.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.BookUtils;
import com.android.comicsisland.utils.ImageDisplayUtils;
import com.android.comicsisland.utils.ImageOptionsUtils;
import com.android.comicsisland.utils.NumberFormatUtils;
import com.android.comicsisland.utils.TimeUtils;
import com.manga.hotoon.comics.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PartListAdapter extends com.igeek.hfrecyleviewlib.BaseRecyclerAdapter{

    private String currentPartId;

    private List<String> selectedPartIds;

    private String bookId;

    private BigBookBean book;

    private int columnWidth;

    public PartListAdapter(int layoutId, BigBookBean book) {
        super(layoutId);
        this.book = book;
    }

    public void setSelectedPartIds(List<String> selectedPartIds) {
        // A null list is ignored, so the previous download set stays in place.
        if (selectedPartIds != null) {
            this.selectedPartIds = selectedPartIds;
        }
    }

    public void setCurrentPartId(String partId) {
        this.currentPartId = partId;
    }

    public void setColumnWidth(int columnWidth) {
        // Stores the width minus four 16dp gaps; for example, if dp2px(16) is 48 px, 1080 becomes
        // 1080 - 192 = 888.
        this.columnWidth = columnWidth - com.igeek.hfrecyleviewlib.DisplayUtils.dp2px(16.0F) * 4;
    }

    @Override
    public void onBindItem(com.igeek.hfrecyleviewlib.BaseViewHolder holder, Object item, int position) {
        bindViewHolder((PartViewHolder) holder, (PartInfoBean) item, position);
    }

    @Override
    public com.igeek.hfrecyleviewlib.BaseViewHolder onCreateItemHolder(View view) {
        return createViewHolder(view);
    }

    public PartViewHolder createViewHolder(View view) {

        return new PartViewHolder(view);
    }

    public void bindViewHolder(final PartViewHolder viewHolder, PartInfoBean
            body, int position) {
        try{
            Context context = viewHolder.itemView.getContext();
            // Compares ids with TextUtils.equals, so a null current id matches only a chapter
            // whose id is also null.
            boolean current = TextUtils.equals(body.getPart_id(), currentPartId);
            // Reset first because holders are recycled; the branches below only switch it on.
            viewHolder.limitedIcon.setVisibility(View.GONE);
            boolean isfinish;
            // Priced chapters of a book that BookUtils does not report as unlocked take the badge
            // path; a null book is passed as an empty id before the early return below.
            if (!BookUtils.isUnlocked(context, book == null ? "" : book.bigbook_id)
                    && !TextUtils.isEmpty(body.currentprice)) {   //判断漫画付费与否
                // Returning here leaves the rest of the row as the recycled holder had it; the
                // same holds in the other branch.
                if (book == null) return;
                isfinish = TextUtils.equals(book.status, "1");
        /*判断付费章节 & 连载的本月免费漫画  --start*/
                boolean isMonthType = TextUtils.equals(body.monthtype, "1");
                boolean isbuy = TextUtils.equals(body.buy, "1");  //是否买过
                String chapterbuytype = body.chapterbuytype;//章节购买方式
                viewHolder.clock.setVisibility(View.VISIBLE);
                // Limited chapters get the limited icon only while the book's status is not "1",
                // and their badge depends solely on monthtype, not on whether they were bought.
                if (body.getIslimited()) {
                    if (!isfinish) {
                        viewHolder.limitedIcon.setVisibility(View.VISIBLE);
                    }
                    if (isMonthType) {
                        viewHolder.clock.setImageResource(R.drawable.vip_unlock);
                    } else {
                        viewHolder.clock.setImageResource(R.drawable.ic_comic_vip_buy);
                    }
                } else {
                    // For other chapters, bought ones get vip_unlock or ic_comic_vip_buy unless
                    // chapterbuytype is "2", in which case no image is set here. Unbought ones get
                    // vip_lock or part_vip_bg.
                    if (isMonthType) {
                        if (isbuy) {
                            if (!TextUtils.equals(chapterbuytype, "2")) {
                                viewHolder.clock.setImageResource(R.drawable.vip_unlock);
                            }
                        } else {
                            viewHolder.clock.setImageResource(R.drawable.vip_lock);
                        }
                    } else {
                        if (isbuy) {
                            if (!TextUtils.equals(chapterbuytype, "2")) {
                                viewHolder.clock.setImageResource(R.drawable.ic_comic_vip_buy);
                            }
                        } else {
                            viewHolder.clock.setImageResource(R.drawable.part_vip_bg);
                        }
                    }
                }

            /*判断付费章节 & 连载的本月免费漫画  --end*/
            } else {
                viewHolder.clock.setVisibility(View.GONE);
                if (book == null) return;
                isfinish = TextUtils.equals(book.status, "1");
                // With no user id, limited chapters of a book whose status is not "1" still show
                // the limited icon even without the badge.
                if (TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    if (body.getIslimited() && !isfinish) {
                        viewHolder.limitedIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            viewHolder.frame.setVisibility(View.GONE);
            // Without the cover column the name may be 220dp wide; beside a cover it is capped at
            // 150dp.
            viewHolder.partName.setMaxWidth(isfinish ? com.igeek.hfrecyleviewlib.DisplayUtils.dp2px(220.0F)
                    : com.igeek.hfrecyleviewlib.DisplayUtils.dp2px(150.0F));
            // The current chapter is drawn in red with the location icon, plus the frame around
            // the cover when a cover is shown.
            if (current) {
                // 加载当前章节信息
                viewHolder.partLocation.setVisibility(View.VISIBLE);
                viewHolder.partName.setTextColor(Color.parseColor("#FF5A5A"));
                if (!isfinish) {
                    viewHolder.frame.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.partLocation.setVisibility(View.GONE);
                viewHolder.partName.setTextColor(Color.parseColor("#333333"));
            }

            viewHolder.partName.setText(body.name);
            viewHolder.updateDate.setText(TimeUtils.formatTime(body.createtime));
            if (isfinish) {
                viewHolder.cover.setVisibility(View.GONE);
            } else {
                viewHolder.cover.setVisibility(View.VISIBLE);

                String source = body.partcoverurl;
                // With no cover URL the image is centered rather than stretched; displayImage is
                // still called with the empty source.
                if (TextUtils.isEmpty(source)) {
                    viewHolder.cover.setScaleType(ImageView.ScaleType
                            .CENTER);
                } else {
                    viewHolder.cover.setScaleType(ImageView.ScaleType
                            .FIT_XY);
                }
                ImageDisplayUtils.displayImage(ImageLoader.getInstance(), source,
                        viewHolder.cover, ImageOptionsUtils
                                .getCoverOptions());
            }

            viewHolder.praiseCount.setText(NumberFormatUtils.formatCount(body.praisenumber));

            /**下载的章节标识*/
            if (selectedPartIds != null && selectedPartIds.contains(body.getPart_id())) {
                // A downloaded chapter shows the small icon when there is no cover and the overlay
                // on the cover otherwise. The else branch hides both, which clears recycled rows.
                if (isfinish) {
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    viewHolder.coverDown.setVisibility(View.GONE);
                } else {
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                    viewHolder.coverDown.setVisibility(View.VISIBLE);
                }

            } else {
                viewHolder.downloadIcon.setVisibility(View.GONE);
                viewHolder.coverDown.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }

    }

    /**
     * Holds every view of one chapter row, looked up once when the holder is created.
     */
    public static class PartViewHolder extends com.igeek.hfrecyleviewlib.BaseViewHolder {
        public ImageView cover;
        public ImageView frame;
        public TextView partName;
        public TextView updateDate;
        public TextView praiseCount;
        public ImageView partLocation;
        public ImageView clock;
        public ImageView limitedIcon;
        public ImageView downloadIcon;
        public ImageView coverDown;

        public PartViewHolder(View root) {
            super(root);
            cover = (ImageView) root.findViewById(R.id.cover);
            clock = (ImageView) root.findViewById(R.id.clock);
            partName = (TextView) root.findViewById(R.id.partName);
            updateDate = (TextView) root.findViewById(R.id.updataDate);
            frame = (ImageView) root.findViewById(R.id.frame);
            partLocation = (ImageView) root.findViewById(R.id.part_location);
            praiseCount = (TextView) root.findViewById(R.id.praise_count);
            limitedIcon = (ImageView) root.findViewById(R.id.islimited);
            downloadIcon = (ImageView) root.findViewById(R.id.iv_download);
            coverDown = (ImageView) root.findViewById(R.id.cover_down);
        }
    }
}
