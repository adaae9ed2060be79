/*
 * Shows stored records as a dialog that drills down from years to the months of a year, the days
 * of a month and finally the records of one day. The string mode picks the level. loadList asks
 * RegisterDao for that level's rows, sets the matching adapter, records nextMode and updates the
 * breadcrumb buttons. A list tap stores the item id as the selected year, month or day and
 * advances mode to nextMode. A breadcrumb tap jumps back to that level. Selections are kept across
 * jumps, so descending again overwrites only the level that is picked.
 */
package app.history;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import app.adapter.DayAdapter;
import app.adapter.MonthAdapter;
import app.adapter.RegisterAdapter;
import app.adapter.YearAdapter;
import app.database.RegisterDao;
import com.norvorio.food.R;

public class HistoryFragment extends DialogFragment implements AdapterView.OnItemClickListener{

    /**
     * Holds one of "year", "month", "day" or "register". It starts at "year", so the first load
     * lists years.
     */
    private String mode = "year";
    /**
     * Set by loadList and copied into mode by onItemClick, so loadList must run after every mode
     * change. It is null at the record level, where clicks are ignored.
     */
    private String nextMode;

    /**
     * A value of -1 means the level has not been chosen yet. Each field is filled from a clicked
     * item's id.
     */
    private int selectedYear = -1;
    private int selectedMonth = -1;
    private int selectedDay = -1;

    /**
     * Month names loaded in onCreateView and indexed by selectedMonth, so a month id must be a
     * valid index into this array.
     */
    private String[] months;

    private ListView listView;
    private TextView tipText;
    private TextView noRegistersText;

    /**
     * Row that holds the three breadcrumb buttons. tipText is anchored below it while it is shown.
     */
    private View toolTip;
    private TextView monthTooltip;
    private TextView dayTooltip;
    private TextView yearTooltip;

    // Updates the year/month/day breadcrumb buttons to match the current mode.
    private void showTooltipForMode() {
        // At the top level every button is hidden. Hiding the year button also collapses the whole
        // row once its animation ends.
        if(mode.equals("year")) {
            hideView(yearTooltip);
            hideView(dayTooltip);
            hideView(monthTooltip);
        } else if(mode.equals("month")) {
            yearTooltip.setText(String.valueOf(selectedYear));
            // Posted to the view's message queue, so the reveal or restyle runs after this call
            // returns.
            yearTooltip.post(new Runnable() {
                @Override
                public void run() {
                    if(yearTooltip.getVisibility() != View.VISIBLE) {
                        revealView(yearTooltip);
                    } else {
                        // The button is already visible because the user came back from a deeper
                        // level, so it is only marked active with the accept background.
                        yearTooltip.setBackgroundResource(R.drawable.sl_btn_accept);
                    }
                    hideView(dayTooltip);
                    hideView(monthTooltip);
                }
            });
        } else if(mode.equals("day")) {
            // For example, selectedMonth 2 shows the third name in s_all_months.
            monthTooltip.setText(String.valueOf(months[selectedMonth]));
            yearTooltip.post(new Runnable() {
                @Override
                public void run() {
                    if(monthTooltip.getVisibility() != View.VISIBLE) {
                        // The year button goes back to the plain style, so only the newest
                        // breadcrumb keeps the accept style.
                        yearTooltip.setBackgroundResource(R.drawable.sl_btn_main);
                        revealView(monthTooltip);
                    } else {
                        monthTooltip.setBackgroundResource(R.drawable.sl_btn_accept);
                    }
                    hideView(dayTooltip);
                }
            });
        } else if(mode.equals("register")) {
            dayTooltip.setText(getResources().getString(R.string.s_history_day, String.valueOf(selectedDay)));
            dayTooltip.post(new Runnable() {
                @Override
                public void run() {
                    if(dayTooltip.getVisibility() != View.VISIBLE) {
                        yearTooltip.setBackgroundResource(R.drawable.sl_btn_main);
                        monthTooltip.setBackgroundResource(R.drawable.sl_btn_main);
                        revealView(dayTooltip);
                    } else {
                        dayTooltip.setBackgroundResource(R.drawable.sl_btn_accept);
                    }
                }
            });
        }
    }

    /**
     * addRule with 0 removes ALIGN_PARENT_TOP, then tipText is anchored below the row.
     */
    private void showToolTip() {
        toolTip.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tipText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.BELOW, toolTip.getId());
        tipText.setLayoutParams(layoutParams);
    }

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    /**
     * Reverses showToolTip: tipText goes back to the top of the parent and the BELOW anchor is
     * cleared.
     */
    private void hideToolTip() {
        toolTip.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tipText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        layoutParams.addRule(RelativeLayout.BELOW, 0);
        tipText.setLayoutParams(layoutParams);
    }

    private void updateTipText() {
        if(mode.equals("year")) {
            tipText.setText(R.string.s_tip_year);
        } else if(mode.equals("month")) {
            tipText.setText(R.string.s_tip_month);
        } else if(mode.equals("day")) {
            tipText.setText(R.string.s_tip_day);
        } else {
            tipText.setText(R.string.s_tip_register);
        }
    }

    /**
     * Shows the breadcrumb row first if it is hidden. On API 21 and later, a circular reveal grows
     * from the center, from radius 0 to max(width, height); a 120x48 button ends at radius 120
     * after 400 ms. Older versions fade alpha from 0 to 1 over 100 ms.
     */
    private void revealView(final View v) {
        if(toolTip.getVisibility() == View.INVISIBLE) {
            showToolTip();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = ViewAnimationUtils.createCircularReveal(v, v.getWidth()/2, v.getHeight()/2, 0, Math.max(v.getWidth(), v.getHeight()));
            // Visibility is set before start so the clipped reveal is drawn.
            v.setVisibility(View.VISIBLE);
            v.setBackgroundResource(R.drawable.sl_btn_accept);
            anim.setDuration(400);
            anim.start();
        } else {
            ValueAnimator anim = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
            anim.setDuration(100);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Alpha is reset before the view is made visible, so the view does not flash
                    // at full opacity.
                    v.setAlpha(0.0f);
                    v.setVisibility(View.VISIBLE);
                    v.setBackgroundResource(R.drawable.sl_btn_accept);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            anim.start();
        }
    }

    /**
     * Only acts on visible views, so calling it on a hidden button does nothing. The circular
     * reveal runs in reverse, from the full radius down to 0.
     */
    private void hideView(final View v) {
        if(v.getVisibility() == View.VISIBLE) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator anim = ViewAnimationUtils.createCircularReveal(v, v.getWidth()/2, v.getHeight()/2, Math.max(v.getWidth(), v.getHeight()), 0);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        v.setBackgroundResource(R.drawable.sl_btn_main);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view is made invisible only after the shrink ends, so the animation
                        // stays visible.
                        v.setVisibility(View.INVISIBLE);
                        // The year button is hidden only at the year level, together with the
                        // other buttons, so the whole row is hidden as well.
                        if(v.getId() == R.id.tv_tooltip_year) {
                            hideToolTip();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                anim.start();
            } else {
                v.setVisibility(View.INVISIBLE);
                if(v.getId() == R.id.tv_tooltip_year) {
                    hideToolTip();
                }
            }
        }
    }

    public void loadList() {
        RegisterDao registerDao = new RegisterDao(getActivity());
        // With no records at all, the tip is replaced by the no-records text and no adapter is
        // set.
        if(registerDao.getAll().size() == 0) {
            tipText.setVisibility(View.GONE);
            noRegistersText.setVisibility(View.VISIBLE);
        } else {
            if(mode.equals("year")) {
                YearAdapter yearAdapter = new YearAdapter(getActivity(), registerDao.getYears());
                listView.setAdapter(yearAdapter);
                nextMode = "month";
                showTooltipForMode();
            } else if(mode.equals("month")) {
                MonthAdapter monthAdapter = new MonthAdapter(getActivity(), registerDao.getMonthsOfYear(selectedYear));
                listView.setAdapter(monthAdapter);
                nextMode = "day";
                showTooltipForMode();
            } else if(mode.equals("day")) {
                DayAdapter dayAdapter = new DayAdapter(getActivity(), registerDao.getDaysOfMonth(selectedYear, selectedMonth));
                listView.setAdapter(dayAdapter);
                nextMode = "register";
                showTooltipForMode();
            } else if(mode.equals("register")) {
                RegisterAdapter registerAdapter = new RegisterAdapter(getActivity(), registerDao.getRecordsOnDay(selectedYear, selectedMonth, selectedDay));
                listView.setAdapter(registerAdapter);
                // Records are the last level, so there is no next mode.
                nextMode = null;
                showTooltipForMode();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on individual records do nothing.
        if(!mode.equals("register")) {
            if(mode.equals("year")) {
                // The clicked item's id is taken as the selected value and cast from long to int.
                selectedYear = (int) id;
            } else if(mode.equals("month")) {
                selectedMonth = (int) id;
            } else if(mode.equals("day")) {
                selectedDay = (int) id;
            }
            // Relies on the nextMode set by the loadList call that filled this list.
            mode = nextMode;
            updateTipText();
            loadList();
        }
    }

    /**
     * Returns to the list where that breadcrumb's value is chosen. The stored selections are left
     * as they are, and loadList hides the deeper buttons through showTooltipForMode.
     */
    private void onTooltipClick(View v) {
        if(v.getId() == R.id.tv_tooltip_year) {
            mode = "year";
        } else if(v.getId() == R.id.tv_tooltip_month) {
            mode = "month";
        } else if(v.getId() == R.id.tv_tooltip_day) {
            mode = "day";
        }
        updateTipText();
        loadList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        // Must be loaded before loadList, because the breadcrumb text at the day level reads from
        // this array.
        months = getResources().getStringArray(R.array.s_all_months);

        listView = view.findViewById(R.id.lv_history);
        tipText = view.findViewById(R.id.tv_tip);
        noRegistersText = view.findViewById(R.id.tv_no_registers);
        toolTip = view.findViewById(R.id.tool_tip);

        yearTooltip = view.findViewById(R.id.tv_tooltip_year);
        monthTooltip = view.findViewById(R.id.tv_tooltip_month);
        dayTooltip = view.findViewById(R.id.tv_tooltip_day);

        yearTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTooltipClick(view);
            }
        });
        monthTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTooltipClick(view);
            }
        });
        dayTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTooltipClick(view);
            }
        });

        listView.setOnItemClickListener(this);

        // The first load happens here with mode still "year", after every view field is bound.
        updateTipText();
        loadList();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog title while keeping the current theme. It is set in onCreate, before
        // the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

}
