package com.lorrero.proserv.ipdsp;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEActionBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEAomv;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEAomvBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEDate;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEDateBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEDialogBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEHeaderBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEIconBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEImageBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOELeds;
import com.lorrero.proserv.ipdsp.NoeObjects.NOESliderBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETelephonicBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETelephonicBoxItem;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETextBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOETimerBox;
import com.lorrero.proserv.ipdsp.NoeObjects.NOEWidget;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_AOMV_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_AOMVbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_actionbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_date_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_datebox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_dialogbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_headerbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_iconbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_imagebox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_sliderbar_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_telephonicbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_telephonicboxitem_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_textbox_t;
import com.lorrero.proserv.ipdsp.pcmmStructures.C_timerbox_t;

// Methods that copy the fields of received protocol structures into the
// on-screen widget objects.
public class RefreshHandler extends Handler {
    public NOEView noeTabsSurface;
    Context mainContext;

    /**
     * Copies geometry, grid, visibility and active page onto the widget. There is no null check,
     * so a null widget or structure throws here, unlike set_headerbox and set_actionbox.
     */
    void set_aomvbox(NOEAomvBox aomvbox, C_AOMVbox_t box) {
        aomvbox.set_x(box.x);
        aomvbox.set_w(box.w);
        aomvbox.set_y(box.y);
        aomvbox.set_h(box.h);
        aomvbox.set_grid(box.grid);
        aomvbox.set_visible(box.visible);
        aomvbox.set_page_active((byte) box.page_active);
    }

    void set_headerbox(NOEHeaderBox headerbox, C_headerbox_t box) {
        // A missing header widget is ignored. A null structure still throws on the first field
        // read.
        if (headerbox == null) {
            return;
        }
        headerbox.set_x(box.x);
        headerbox.set_w(box.w);
        headerbox.set_y(box.y);
        headerbox.set_h(box.h);
        headerbox.set_grid(box.grid);
        // Visibility is written only when it differs, so an unchanged value does not call
        // set_visible.
        if (headerbox.visible() != box.visible) {
            headerbox.set_visible(box.visible);
        }
        headerbox.set_label(box.label);
        headerbox.set_icon(box.icon);
        // Icon 127 is matched either as a plain value or with the 0x8000 flag set (127 + 32768 =
        // 32895). For either form, LED 7 is turned off in the phone fragment and in the static
        // NOELeds state.
        if (box.icon - 32768 == 127 || box.icon == 127) {
            // The context is cast to MainActivity, so mainContext must be that activity or null. A
            // null context skips only the fragment update, and the NOELeds state is still reset
            // below.
            if (mainContext != null) {
                PhoneFragment vfrag = (PhoneFragment) ((MainActivity) mainContext).mPagerAdapter.getRegisteredFragment(0);
                if (vfrag != null) {
                    vfrag.changeLed(7, false, (byte) 0);
                }
            }
            NOELeds.setOn(7, false);
            NOELeds.setLedMod(7, 0);

        }

    }

    void set_actionbox(NOEActionBox actionbox, C_actionbox_t box) {
        if (box == null || actionbox == null) {
            return;
        }
        actionbox.set_x(box.x);
        actionbox.set_y(box.y);
        actionbox.set_w(box.w);
        actionbox.set_h(box.h);
        actionbox.set_grid(box.grid);
        actionbox.set_visible(box.visible);
        actionbox.set_icon(box.icon);
        actionbox.set_ownership((byte) box.ownership);
        // Vertical alignment is fixed at 1 whatever the structure holds.
        actionbox.set_valign((byte) 1);

        // Null label and value become empty strings, so the widget never stores null text.
        if (box.label == null) {
            actionbox.set_label("");
        } else {
            actionbox.set_label(box.label);
        }

        if (box.value == null) {
            actionbox.set_value("");
        } else {
            actionbox.set_value(box.value);
        }

    }

    void set_textbox(NOETextBox textbox, C_textbox_t box) {
        textbox.set_x(box.x);
        textbox.set_w(box.w);
        textbox.set_y(box.y);
        textbox.set_h(box.h);
        textbox.set_grid(box.grid);
        textbox.set_visible(box.visible);
        // Text box labels go through the text-box variant of the character replacement. The other
        // widgets use replaceAlcatelCaracters.
        if (box.label != null)
            textbox.set_label(IPDSPManager.replaceAlcatelCaractersTextBox(box.label));
        else
            textbox.set_label("");
        textbox.set_icon(box.icon);
        textbox.set_mode((byte) box.mode);
        textbox.set_halign((byte) box.halign);
    }

    void set_dialogbox(NOEDialogBox dialogbox, C_dialogbox_t box) {
        dialogbox.set_x(box.x);
        dialogbox.set_y(box.y);
        dialogbox.set_grid(box.grid);
        dialogbox.set_border(box.border);
        dialogbox.set_w(box.w);
        dialogbox.set_h(box.h);
        dialogbox.set_mode((byte) box.mode);
        // This overwrites the grid set above with its value narrowed to a byte and widened back.
        // For example, 200 becomes -56.
        dialogbox.set_grid((short) (byte) box.grid);
        dialogbox.set_timeout(box.timeout);
        dialogbox.set_visible(box.visible);
        dialogbox.set_icon(box.icon);

        if (box.label == null) {
            dialogbox.set_label("");
        } else {
            dialogbox.set_label(IPDSPManager.replaceAlcatelCaracters(box.label));
        }

        dialogbox.set_count(box.count);

        // Items are rebuilt from scratch on each refresh. The item index is cast to byte, so
        // positions above 127 wrap negative.
        dialogbox.clear();
        for (int i = 0; i < box.items.size(); i++) {
            // Replacement runs before the null checks below, so those checks only catch a null
            // that replaceAlcatelCaracters itself returns.
            String action_label = IPDSPManager.replaceAlcatelCaracters(box.items.get(i).action_label);
            String action_value = IPDSPManager.replaceAlcatelCaracters(box.items.get(i).action_value);
            if (action_label == null)
                action_label = "";
            if (action_value == null)
                action_value = "";
            dialogbox.insertItem((byte) i, box.items.get(i).action_icon, action_label, action_value);
        }
    }

    void set_date(NOEDate date, C_date_t d) {
        date.year = d.year;
        date.month = (byte) d.month;
        date.day = (byte) d.day;
        date.h = (byte) d.h;
        date.m = (byte) d.m;
        date.s = (byte) d.s;


        // Exactly two today/tomorrow entries are read. Both lists must hold at least two items,
        // otherwise get(i) or the array index throws.
        for (int i = 0; i < 2; i++) {
            if (d.items.get(i).today == null) {
                date.items[i].today = "";
            } else {
                date.items[i].today = d.items.get(i).today;
            }
            if (d.items.get(i).tomorrow == null) {
                date.items[i].tomorrow = "";
            } else {
                date.items[i].tomorrow = d.items.get(i).tomorrow;
            }
        }

        // re Initialize timer
        date.initTimer(noeTabsSurface);
    }

    void set_datebox(NOEDateBox datebox, C_datebox_t box) {
        datebox.set_x(box.x);
        datebox.set_y(box.y);
        datebox.set_w(box.w);
        datebox.set_h(box.h);
        datebox.set_grid(box.grid);
        datebox.set_visible(box.visible);
        datebox.set_halign((byte) box.halign);
        datebox.set_valign((byte) box.valign);
        datebox.set_cycling_time(box.cycling_time);
        // The font id is always 1, and no font comes from the structure.
        datebox.set_fontid((byte) 1);
        if (box.format == null) {
            datebox.set_format("");
        } else {
            datebox.set_format(box.format);
        }
    }

    void set_telephonicbox(NOETelephonicBox telephonicbox, C_telephonicbox_t box) {
        telephonicbox.set_x(box.x);
        telephonicbox.set_w(box.w);
        telephonicbox.set_y(box.y);
        telephonicbox.set_h(box.h);
        telephonicbox.set_grid(box.grid);
        telephonicbox.set_visible(box.visible);
        telephonicbox.set_enable(box.enable);
        telephonicbox.set_vsplit(box.vsplit);
    }

    void set_iconbox(NOEIconBox iconbox, C_iconbox_t box) {
        iconbox.set_x(box.x);
        iconbox.set_w(box.w);
        iconbox.set_y(box.y);
        iconbox.set_h(box.h);
        iconbox.set_grid(box.grid);
        iconbox.set_visible(box.visible);
        iconbox.set_icon(box.icon);

        // The box two levels up is flagged as changed so it redraws. Each level is checked for
        // null, so a detached icon box is simply not flagged.
        if (iconbox.container() != null && iconbox.container().container() != null) {
            iconbox.container().container().set_hasChanged(true);
        }
    }

    void set_imagebox(NOEImageBox imagebox, C_imagebox_t box) {
        imagebox.set_x(box.x);
        imagebox.set_w(box.w);
        imagebox.set_y(box.y);
        imagebox.set_h(box.h);
        imagebox.set_format((byte) box.format);
        imagebox.set_visible(box.visible);
        imagebox.set_size(box.size);

        if (box.data == null) {
            imagebox.set_data("");
        } else {
            imagebox.set_data(box.data);
        }
        if (box.append == null) {
            imagebox.set_append("");
        } else {
            imagebox.set_append(box.append);
        }
        if (box.uri == null) {
            imagebox.set_uri("");
        } else {
            imagebox.set_uri(box.uri);
        }
    }

    void set_timerbox(NOETimerBox timerbox, C_timerbox_t box) {
        // Init position
        timerbox.set_x(box.x);
        timerbox.set_w(box.w);
        timerbox.set_y(box.y);
        timerbox.set_h(box.h);
        timerbox.set_grid(box.grid);
        timerbox.set_halign((byte) box.halign);
        timerbox.set_valign((byte) box.valign);
        timerbox.set_visible(box.visible);
        timerbox.set_icon(box.icon);

        // State is written only when it differs, so an unchanged state does not call set_state.
        if (timerbox.state() != (byte) box.state) {
            timerbox.set_state((byte) box.state);
        }

        // Init incdec state
        timerbox.incdec = (byte) box.incdec;

        timerbox.mode((byte) box.mode);
        // A value of -1 means no value was sent, and the current timer value is kept.
        if (box.value != -1) {
            timerbox.value(box.value);
        }
        timerbox.value_notify(box.value_notify);
        if (box.label == null) {
            timerbox.set_label("");
        } else {
            timerbox.set_label(IPDSPManager.replaceAlcatelCaracters(box.label));
        }

        if (box.format == null) {
            timerbox.set_format("");
        } else {
            timerbox.set_format(box.format);
        }

    }

    void setSliderBox(NOESliderBox sliderbox, C_sliderbar_t box) {
        // Init position
        sliderbox.set_x(box.x);
        sliderbox.set_w(box.w);
        sliderbox.set_y(box.y);
        sliderbox.set_h(box.h);
        sliderbox.set_grid(box.grid);
        sliderbox.set_halign((byte) box.halign);
        sliderbox.set_valign((byte) box.valign);
        sliderbox.set_visible(box.visible);
        sliderbox.set_icon(box.icon);

        // Init slider values
        sliderbox.setMin(box.min);
        sliderbox.setMax(box.max);
        sliderbox.setValue(box.value);
        sliderbox.setIncdec(box.incdec);

        if (box.label == null) {
            sliderbox.setLabel("");
        } else {
            sliderbox.setLabel(IPDSPManager.replaceAlcatelCaracters(box.label));
        }

    }

    void set_telephonicboxitem(NOETelephonicBoxItem telephonicboxitem, C_telephonicboxitem_t box) {
        telephonicboxitem.set_icon(box.icon);
        // Icon 0x8047 marks a released call. If the incoming-call popup is disabled, the screen
        // wake is ended and the lock timer is restarted.
        if (box.icon == 0x8047) {
            Log.i("RefreshHandler", "set_telephonicboxitem  call released.");
            if (!IPDSPConfiguration.getIncomingCallPopup()) {

                IPDSPManager.endWakeUpScreen();
                // The context is cast to MainActivity and must be that activity or null.
                if (mainContext != null) {
                    ((MainActivity) mainContext).startScreenLockTimer();
                }
            }

        }

        telephonicboxitem.set_accesskey(box.accesskey);
        // Focus is only ever turned on here. A received false never clears an existing focus.
        if (telephonicboxitem.focus() != box.focus) {
            if (box.focus) {
                telephonicboxitem.set_focus(box.focus);
            }
        }

        if (box.label == null) {
            // This writes the empty string back into the received structure, not just into the
            // widget.
            box.label = "";
        }
        telephonicboxitem.set_label(IPDSPManager.replaceAlcatelCaracters(box.label));
    }

    void set_aomv(NOEAomv aomv, C_AOMV_t aomv_t) {

        // Entries are rebuilt on each refresh. Index and type are cast to byte, so values above
        // 127 wrap negative.
        aomv.clear();

        for (int i = 0; i < aomv_t.items.size(); i++) {
            String label = aomv_t.items.get(i).label;
            String value = aomv_t.items.get(i).value;

            if (label == null)
                label = "";
            if (value == null)
                value = "";

            aomv.insertItem((byte) i,
                    (byte) aomv_t.items.get(i).type,
                    aomv_t.items.get(i).all_icons_off,
                    aomv_t.items.get(i).icon,
                    label,
                    value,
                    (byte) aomv_t.items.get(i).ownership);

            // Matches icon 0x808A (0x8000 + 0x8A). It sets the static supervision flag for all
            // widgets, and nothing in this method resets that flag to false.
            if (aomv_t.items.get(i).icon - 0x8000 == 0x8A) {
                Log.i("RefreshHandler", "set_aomv icon(_iconSupervision)=" + aomv_t.items.get(i).icon);
                NOEWidget._iconSupervision = true;
            }
        }

        // The static AOM view box is marked changed so it redraws. Nothing is flagged when the box
        // does not exist.
        if (NOEView.aomv._aomvbox != null)
            NOEView.aomv._aomvbox.set_hasChanged(true);

    }
}
