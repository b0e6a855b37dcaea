/*
 * Shows a sticker picker as a dialog that spans the screen and sits at the bottom: a tab strip
 * above a pager with five pages, each a three-column grid of drawable ids for one category.
 * onCreateDialog inflates the layout, stores the tab and pager views in fields, then calls
 * setupTabs, which attaches the pager adapter and builds the tabs from it. Only after that does it
 * give each tab an icon view. A tap in a grid reaches onStickerSelected through StickerAdapter.
 * That method hands the drawable id to the host activity and closes the dialog.
 */
package oblevo.gangsterphotoeditor.sheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import oblevo.gangsterphotoeditor.R;
import oblevo.gangsterphotoeditor.acti.BoyPhotoEditorActivity;
import oblevo.gangsterphotoeditor.adapter.StickerAdapter;

/**
 * The fragment is itself the selection listener given to every grid adapter. The host must be a
 * BoyPhotoEditorActivity, because onStickerSelected casts getActivity() to that type, and any
 * other host throws a ClassCastException there.
 */
public class StickerSheetFragment extends DialogFragment implements StickerAdapter.OnStickerSelectedListener{
    /**
     * Both view fields are null until onCreateDialog assigns them, so setupTabs and the icon loop
     * can only run after that.
     */
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Each icon is indexed by tab position, so tab i shows tabIcons[i]. There are five entries,
     * matching getCount(); a sixth page without a sixth icon would overrun this array in the icon
     * loop of onCreateDialog.
     */
    private int[] tabIcons = {
            R.drawable.cap1,
            R.drawable.chain1,
            R.drawable.cigar1,
            R.drawable.money1,
            R.drawable.muchh1};
    /**
     * Builds each pager page on demand. The page object it returns is the inflated view itself,
     * which the pager uses to match pages and remove them.
     */
    class StickerPagerAdapter extends PagerAdapter{
        private final Context context;
        /**
         * Holds only the adapter and list of the page built last. Each instantiateItem call
         * overwrites both, so they do not track the page on screen.
         */
        StickerAdapter stickerGrid;
        RecyclerView recyclerView;
        /**
         * One list per category. Each list is refilled from scratch every time its page is
         * instantiated, and the new StickerAdapter receives that same list instance.
         */
        ArrayList<Integer> capIds = new ArrayList<>();
        ArrayList<Integer> chainIds = new ArrayList<>();
        ArrayList<Integer> cigarIds = new ArrayList<>();
        ArrayList<Integer> moneyIds = new ArrayList<>();
        ArrayList<Integer> mustacheIds = new ArrayList<>();
        public StickerPagerAdapter(Context context) {
            this.context = context;
        }
        /**
         * Clearing first keeps repeated page creation from appending duplicates. After a call the
         * list holds exactly 30 ids, in numeric order.
         */
        public void loadCapIds(){
            capIds.clear();
            capIds.add(R.drawable.cap1);
            capIds.add(R.drawable.cap2);
            capIds.add(R.drawable.cap3);
            capIds.add(R.drawable.cap4);
            capIds.add(R.drawable.cap5);
            capIds.add(R.drawable.cap6);
            capIds.add(R.drawable.cap7);
            capIds.add(R.drawable.cap8);
            capIds.add(R.drawable.cap9);
            capIds.add(R.drawable.cap10);
            capIds.add(R.drawable.cap11);
            capIds.add(R.drawable.cap12);
            capIds.add(R.drawable.cap13);
            capIds.add(R.drawable.cap14);
            capIds.add(R.drawable.cap15);
            capIds.add(R.drawable.cap16);
            capIds.add(R.drawable.cap17);
            capIds.add(R.drawable.cap18);
            capIds.add(R.drawable.cap19);
            capIds.add(R.drawable.cap20);
            capIds.add(R.drawable.cap21);
            capIds.add(R.drawable.cap22);
            capIds.add(R.drawable.cap23);
            capIds.add(R.drawable.cap24);
            capIds.add(R.drawable.cap25);
            capIds.add(R.drawable.cap26);
            capIds.add(R.drawable.cap27);
            capIds.add(R.drawable.cap28);
            capIds.add(R.drawable.cap29);
            capIds.add(R.drawable.cap30);
        }
        /**
         * Leaves exactly 40 ids in the list, one per chain drawable, in numeric order.
         */
        public void loadChainIds(){
            chainIds.clear();
            chainIds.add(R.drawable.chain1);
            chainIds.add(R.drawable.chain2);
            chainIds.add(R.drawable.chain3);
            chainIds.add(R.drawable.chain4);
            chainIds.add(R.drawable.chain5);
            chainIds.add(R.drawable.chain6);
            chainIds.add(R.drawable.chain7);
            chainIds.add(R.drawable.chain8);
            chainIds.add(R.drawable.chain9);
            chainIds.add(R.drawable.chain10);
            chainIds.add(R.drawable.chain11);
            chainIds.add(R.drawable.chain12);
            chainIds.add(R.drawable.chain13);
            chainIds.add(R.drawable.chain14);
            chainIds.add(R.drawable.chain15);
            chainIds.add(R.drawable.chain16);
            chainIds.add(R.drawable.chain17);
            chainIds.add(R.drawable.chain18);
            chainIds.add(R.drawable.chain19);
            chainIds.add(R.drawable.chain20);
            chainIds.add(R.drawable.chain21);
            chainIds.add(R.drawable.chain22);
            chainIds.add(R.drawable.chain23);
            chainIds.add(R.drawable.chain24);
            chainIds.add(R.drawable.chain25);
            chainIds.add(R.drawable.chain26);
            chainIds.add(R.drawable.chain27);
            chainIds.add(R.drawable.chain28);
            chainIds.add(R.drawable.chain29);
            chainIds.add(R.drawable.chain30);
            chainIds.add(R.drawable.chain31);
            chainIds.add(R.drawable.chain32);
            chainIds.add(R.drawable.chain33);
            chainIds.add(R.drawable.chain34);
            chainIds.add(R.drawable.chain35);
            chainIds.add(R.drawable.chain36);
            chainIds.add(R.drawable.chain37);
            chainIds.add(R.drawable.chain38);
            chainIds.add(R.drawable.chain39);
            chainIds.add(R.drawable.chain40);
        }
        /**
         * Leaves exactly 20 ids in the list, in numeric order.
         */
        private void loadCigarIds() {
            cigarIds.clear();
            cigarIds.add(R.drawable.cigar1);
            cigarIds.add(R.drawable.cigar2);
            cigarIds.add(R.drawable.cigar3);
            cigarIds.add(R.drawable.cigar4);
            cigarIds.add(R.drawable.cigar5);
            cigarIds.add(R.drawable.cigar6);
            cigarIds.add(R.drawable.cigar7);
            cigarIds.add(R.drawable.cigar8);
            cigarIds.add(R.drawable.cigar9);
            cigarIds.add(R.drawable.cigar10);
            cigarIds.add(R.drawable.cigar11);
            cigarIds.add(R.drawable.cigar12);
            cigarIds.add(R.drawable.cigar13);
            cigarIds.add(R.drawable.cigar14);
            cigarIds.add(R.drawable.cigar15);
            cigarIds.add(R.drawable.cigar16);
            cigarIds.add(R.drawable.cigar17);
            cigarIds.add(R.drawable.cigar18);
            cigarIds.add(R.drawable.cigar19);
            cigarIds.add(R.drawable.cigar20);
        }
        /**
         * Leaves exactly 18 ids in the list, in numeric order.
         */
        private void loadMoneyIds() {
            moneyIds.clear();
            moneyIds.add(R.drawable.money1);
            moneyIds.add(R.drawable.money2);
            moneyIds.add(R.drawable.money3);
            moneyIds.add(R.drawable.money4);
            moneyIds.add(R.drawable.money5);
            moneyIds.add(R.drawable.money6);
            moneyIds.add(R.drawable.money7);
            moneyIds.add(R.drawable.money8);
            moneyIds.add(R.drawable.money9);
            moneyIds.add(R.drawable.money10);
            moneyIds.add(R.drawable.money11);
            moneyIds.add(R.drawable.money12);
            moneyIds.add(R.drawable.money13);
            moneyIds.add(R.drawable.money14);
            moneyIds.add(R.drawable.money15);
            moneyIds.add(R.drawable.money16);
            moneyIds.add(R.drawable.money17);
            moneyIds.add(R.drawable.money18);
        }
        /**
         * Leaves exactly 41 ids in the list, in numeric order.
         */
        private void loadMustacheIds() {
            mustacheIds.clear();
            mustacheIds.add(R.drawable.muchh1);
            mustacheIds.add(R.drawable.muchh2);
            mustacheIds.add(R.drawable.muchh3);
            mustacheIds.add(R.drawable.muchh4);
            mustacheIds.add(R.drawable.muchh5);
            mustacheIds.add(R.drawable.muchh6);
            mustacheIds.add(R.drawable.muchh7);
            mustacheIds.add(R.drawable.muchh8);
            mustacheIds.add(R.drawable.muchh9);
            mustacheIds.add(R.drawable.muchh10);
            mustacheIds.add(R.drawable.muchh11);
            mustacheIds.add(R.drawable.muchh12);
            mustacheIds.add(R.drawable.muchh13);
            mustacheIds.add(R.drawable.muchh14);
            mustacheIds.add(R.drawable.muchh15);
            mustacheIds.add(R.drawable.muchh16);
            mustacheIds.add(R.drawable.muchh17);
            mustacheIds.add(R.drawable.muchh18);
            mustacheIds.add(R.drawable.muchh19);
            mustacheIds.add(R.drawable.muchh20);
            mustacheIds.add(R.drawable.muchh21);
            mustacheIds.add(R.drawable.muchh22);
            mustacheIds.add(R.drawable.muchh23);
            mustacheIds.add(R.drawable.muchh24);
            mustacheIds.add(R.drawable.muchh25);
            mustacheIds.add(R.drawable.muchh26);
            mustacheIds.add(R.drawable.muchh27);
            mustacheIds.add(R.drawable.muchh28);
            mustacheIds.add(R.drawable.muchh29);
            mustacheIds.add(R.drawable.muchh30);
            mustacheIds.add(R.drawable.muchh31);
            mustacheIds.add(R.drawable.muchh32);
            mustacheIds.add(R.drawable.muchh33);
            mustacheIds.add(R.drawable.muchh34);
            mustacheIds.add(R.drawable.muchh35);
            mustacheIds.add(R.drawable.muchh36);
            mustacheIds.add(R.drawable.muchh37);
            mustacheIds.add(R.drawable.muchh38);
            mustacheIds.add(R.drawable.muchh39);
            mustacheIds.add(R.drawable.muchh40);
            mustacheIds.add(R.drawable.muchh41);

        }

        @Override
        public int getCount() {
            // The fixed count of five must agree with the five position branches in
            // instantiateItem and with the length of tabIcons.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the view it added to the
            // container.
            return o == view;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated with attachToRoot false so it gets the container's layout
            // params without being added. The pager adapter then adds it explicitly below.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_nested_scroll, container,false);
            recyclerView = view.findViewById(R.id.rv_stickerlist);
            recyclerView.setHasFixedSize(true);
            // Three columns per row, so for example the 40 chain stickers fill 14 rows, with the
            // last row holding one item.
            recyclerView.setLayoutManager(new GridLayoutManager(context,3));
            // Each position picks one category. For example, position 2 reloads cigarIds to 20 ids
            // and wraps them in a new adapter. Because getCount() is 5, only positions 0 to 4 are
            // ever requested, and each matches exactly one branch.
            if (position == 0){
                capIds.clear();
                loadCapIds();
                stickerGrid = new StickerAdapter(context, StickerSheetFragment.this, capIds);
            }
            if (position == 1){
                chainIds.clear();
                loadChainIds();
                stickerGrid = new StickerAdapter(context, StickerSheetFragment.this, chainIds);
            }
            if (position == 2) {
                cigarIds.clear();
                loadCigarIds();
                stickerGrid = new StickerAdapter(context, StickerSheetFragment.this, cigarIds);
            }
            if(position == 3) {
                moneyIds.clear();
                loadMoneyIds();
                stickerGrid = new StickerAdapter(context, StickerSheetFragment.this, moneyIds);
            }
            if (position == 4) {
                mustacheIds.clear();
                loadMustacheIds();
                stickerGrid = new StickerAdapter(context, StickerSheetFragment.this, mustacheIds);
            }
            // Attaches whichever adapter the matching branch just created for this position.
            recyclerView.setAdapter(stickerGrid);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so casting it back to View and
            // removing it undoes the addView call there.
            container.removeView((View) object);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // A null title leaves the tabs created by setupWithViewPager without text.
            // onCreateDialog later gives each of them an icon view.
            return null;
        }
    }
    /**
     * Links the tabs and the pager in both directions. It reads the tabLayout and viewPager
     * fields, so it must be called after onCreateDialog has found those views.
     */
    private void setupTabs() {
        // Keeps one page on each side of the current one alive. A page further away is destroyed,
        // and its list and adapter are rebuilt when the user returns to it.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tapped tab moves the pager to the page at the same index.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }
        });
        // The adapter must be set before setupWithViewPager, because that call creates one tab per
        // adapter page. The tab count read in onCreateDialog comes from this step.
        viewPager.setAdapter(new StickerPagerAdapter(getContext()));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onStickerSelected(final int imageResId) {
        ((BoyPhotoEditorActivity) getActivity()).addSticker(imageResId);
        dismiss();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the view becomes the dialog's content view below.
        final View view = View.inflate(getContext(), R.layout.dialog_bottom_sheet, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        tabLayout = view.findViewById(R.id.bottom_sheet_tabs);
        viewPager = view.findViewById(R.id.bottom_sheet_viewpager);
        // Runs before the icon loop because the tabs do not exist until setupWithViewPager inside
        // setupTabs has created them.
        setupTabs();
        // Reads the full display height in pixels. Together with MATCH_PARENT width and bottom
        // gravity, this sizes the window to cover the whole display.
        DisplayMetrics metrics = new DisplayMetrics();
         getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // getTabAt may return null, so the check skips a missing tab instead of failing. Index i
        // also selects the matching entry in tabIcons.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // The root of the custom tab layout must be an ImageView for this cast to succeed.
                // It is inflated without a parent because setCustomView attaches it.
                ImageView myView = (ImageView) LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.my_custom_tab, null);
                myView.setImageResource(tabIcons[i]);
                tab.setCustomView(myView);
            }
        }
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the dialog's default cancel does not
                // run; dismiss() runs instead. All other keys fall through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        return dialog;
    }
}
