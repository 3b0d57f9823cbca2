/*
 * Draws the diary sections built by DiaryActivity in a sectioned RecyclerView and turns taps into
 * launches of the diary editor. Each DiaryModel in the list is one section: its header is bound
 * from the model and its items are its Realm rows. A null model gives a header with no items, and
 * only the last section has a footer. The view holders receive this adapter as their event
 * handler, so their clicks come back through onClickHandler. That method finds the row to edit and
 * starts the editor from the activity AppData reports as top.
 */
package nz.co.fenriria.agrecord.views.diary;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;

import nz.co.fenriria.agrecord.R;
import nz.co.fenriria.agrecord.common.AppData;
import nz.co.fenriria.agrecord.common.Data.DataSource;
import nz.co.fenriria.agrecord.common.IRecycleEventHandler;
import nz.co.fenriria.agrecord.common.IntentFactory;
import nz.co.fenriria.agrecord.common.Utils;
import nz.co.fenriria.agrecord.commonUI.AppAlert;
import nz.co.fenriria.agrecord.commonUI.BaseActivity;
import nz.co.fenriria.agrecord.models.DiaryModel;
import nz.co.fenriria.agrecord.models.NodeModel;
import nz.co.fenriria.agrecord.models.ValuesRowModel;

import org.joda.time.DateTime;

public class DiaryAdapter extends SectionedRecyclerViewAdapter<DiarySectionViewHolder, DiaryValueViewHolder, DiaryFooterViewHolder> implements IRecycleEventHandler {

    Context curContext;
    /**
     * The section list shared with DiaryActivity; index i is section i, and entries may be null.
     */
    ArrayList<DiaryModel> dataList;
    NodeModel diaryNode;

    public DiaryAdapter(Context context, ArrayList<DiaryModel> source, NodeModel node) {
        curContext = context;
        dataList = source;
        diaryNode = node;
    }

    @Override
    protected int getItemCountForSection(int section) {
        // A null section, such as the leading one DiaryActivity adds, or a section with no records
        // has zero items, so only its header is drawn.
        DiaryModel sectionData = dataList.get(section);
        if (sectionData == null) {
            return 0;
        }

        RealmResults<ValuesRowModel> rowData = sectionData.getRecords();
        if (rowData == null) {
            return 0;
        }

        return rowData.size();
    }

    @Override
    protected int getSectionCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        if (dataList == null) {
            return false;
        }
        // Only the final section gets a footer: with three sections, index 2 returns true and
        // indexes 0 and 1 return false.
        return section == (dataList.size()-1);
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(curContext);
    }

    @Override
    protected DiarySectionViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.list_item_diary_section, parent, false);
        // Each kind of holder gets its own number (5 for headers, 2 for footers, 0 for items),
        // passed in together with this adapter as the click handler.
        return new DiarySectionViewHolder(view, 5, this);
    }

    @Override
    protected DiaryFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.list_item_space, parent, false);
        return new DiaryFooterViewHolder(view, 2, this);
    }

    @Override
    protected DiaryValueViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.list_item_diary_item, parent, false);
        return new DiaryValueViewHolder(view, 0, this);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(DiarySectionViewHolder holder, int section) {
        // The model may be null for the first section; the header holder receives it as it is.
        holder.updateView(dataList.get(section));
    }

    @Override
    protected void onBindSectionFooterViewHolder(DiaryFooterViewHolder holder, int section) {

    }

    @Override
    protected void onBindItemViewHolder(DiaryValueViewHolder holder, int section, int position) {
        if (dataList == null) {
            return;
        }
        DiaryModel sectionData = dataList.get(section);
        if (sectionData== null || sectionData.getRecords() == null) {
            return;
        }
        // position counts within the section, so it indexes straight into that day's records.
        holder.updateView(sectionData.getRecords().get(position));
    }

    @Override
    public void onClickHandler(View view, Object holder, Integer id) {
        // Id 6 opens the current user's entry for today. Any other id treats holder as a
        // DiaryValueViewHolder and opens that row; both need the user info, which the editor
        // reads.
        if (id == 6) {
            // open today's entry of the current user for this node
            if (AppData.share().getUserInfo() != null) {
                // Users are matched by running Utils.extractUser on both sides: on the signed-in
                // user's staff record id and on each row's virtual order. The editor fills the
                // virtual order with the author's staff record id.
                String myRefString = Utils.extractUser(AppData.share().getUserInfo().getStaffRecordId());
                DateTime current = new DateTime();
                // Looks up today's rows for this node, whatever range of days the list is showing.
                RealmResults<ValuesRowModel> rowList = DataSource.share().getDiaryForDay(diaryNode.getObjId(), current);
                ValuesRowModel curRow = null;
                // The first row whose extracted user matches is taken. If none matches, curRow
                // stays null and that null is passed to IntentFactory.getEditDiary.
                for (ValuesRowModel rowData: rowList) {
                    String refString = Utils.extractUser(rowData.getVirtualOrder());
                    if (!myRefString.equals(refString)) {
                        continue;
                    }
                    curRow = rowData;
                    break;
                }

                BaseActivity act = AppData.share().getTopActivity();
                if (act != null) {
                    Intent editIntent = IntentFactory.getEditDiary(curRow, diaryNode);
                    if (editIntent != null) {
                        act.startActivity(editIntent);
                    }
                }
           }
           else {
               AppAlert.showAlertWarning("Please refresh data to update user information.");
           }
        }
        else if (AppData.share().getUserInfo() == null) {
            AppAlert.showAlertWarning("Please refresh data to update user information.");
        }
        else {
            // The holder is cast without a check, so any holder reporting an id other than 6 has
            // to be a DiaryValueViewHolder; its rowData field is the row that gets opened.
            DiaryValueViewHolder localHolder = (DiaryValueViewHolder) holder;
            ValuesRowModel curRow = localHolder.rowData;
            BaseActivity act = AppData.share().getTopActivity();
            if (act != null) {
                Intent editIntent = IntentFactory.getEditDiary(curRow, diaryNode);
                if (editIntent != null) {
                    act.startActivity(editIntent);
                }
            }
        }
    }
}
