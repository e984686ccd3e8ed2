/*
 * Calendar decorator that disables every day in a given set and draws it with a light grey
 * selection and no background. The calendar asks shouldDecorate for each day and calls decorate
 * for those that match.
 */
package ops.hungerbox.com.hungerboxops.lms.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.HashSet;
import java.util.Set;

public class EventDecorator implements DayViewDecorator {

    private final int color;
    private final Set<CalendarDay> dates;

    public EventDecorator(int color,  Set<CalendarDay> disabledDates) {
        this.color = color;
        // Copied into a new set, so later changes to the caller's set do not change which days are
        // disabled.
        dates = new HashSet<>(disabledDates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setDaysDisabled(true);
        view.setSelectionDrawable(new ColorDrawable(Color.rgb(224,224,224)));
        // Fully transparent, so no background is drawn.
        view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
