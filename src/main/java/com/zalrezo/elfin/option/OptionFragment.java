/*
 * Builds the settings screen: four fixed checkboxes bound to shared preferences, plus a panel of
 * script parameters built at run time from a JSON UI description loaded for the current script.
 * onActivityCreated calls initViews, which loads the preferences, parses the description through
 * parseUi into nested LinearLayouts, swaps the panel into the scroll view and then restores saved
 * values. Each parse method reads one JSON object from the shared JsonReader and records any edit
 * text, checkbox or spinner it makes in lists keyed by their tags. saveState writes those values
 * as one JSON object to a file, restoreState reads them back, and the start button runs
 * StartScriptTask on a new thread.
 */
package com.zalrezo.elfin.option;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrezo.elfin.AppContext;
import com.zalrezo.elfin.activity.MainActivity;
import com.zalrezo.elfin.util.FileUtil;
import com.zalrezo.mqm.MiscUtilities;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pyg.list.nzsg.R;

/**
 * 描述: 设置界面的fragment
 */
public class OptionFragment extends BaseFragment implements OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Message that opens the guide or starts the script; OptionHandler switches on it.
     */
    static final int msgGuide = 100;
    private final int msgOther = 101;
    private Button startButton;
    private View rootView;
    private CheckBox chbVolumeCtrl;
    private CheckBox chbFloatViewCtrl;
    private CheckBox chbShakeCtrl;
    private CheckBox chbCallCtrl;
    private ScrollView scrollView;
    /**
     * Filled by the parse methods in the order the controls appear in the description; saveState
     * and restoreState walk these three lists and use each control's tag as its JSON key.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private ArrayList<Spinner> spinners = new ArrayList<>();
    private ArrayList<EditText> editTexts = new ArrayList<>();

    /**
     * Set in onActivityCreated; it is the Context for every view the parsers build, and
     * OptionHandler reads it too.
     */
    MainActivity mainActivity;

    /**
     * Handler built on the fragment's thread. msgGuide opens the guide or starts the script.
     */
    Handler handler = new OptionHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_option, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        // appContext must be set before initViews, because the parse methods read their size
        // limits from it.
        appContext = (AppContext) mainActivity.getApplicationContext();
        rootView = getView();
        initViews();
    }

    /*
     * 根据解析结果动态创建控件
     */
    private LinearLayout parseUi(String str) {
        JsonReader reader = new JsonReader(new StringReader(str));
        // If no top-level key starts with the activity string, or an error is thrown before one is
        // parsed, this empty layout is returned, and initViews then keeps the scroll view's
        // existing content. If several keys match, the last parsed layout wins.
        LinearLayout linearLayout = new LinearLayout(mainActivity);

        try {
            // The description must be a JSON object at top level; anything else throws and ends up
            // in the catch below.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                LogUtil.log(">>>>" + name);

                if (name.startsWith(getString(R.string.ui_activity))) {
                    linearLayout = parseLinearLayout(reader);
                } else {
                    reader.skipValue();// 略过没定义好的参数节点
                }
                
            }

            reader.endObject();
            reader.close();
        } catch (Exception ex) {
            // Any failure, including malformed JSON or a value of the wrong type, is only logged.
            // A layout finished earlier in the loop is still returned, but the one being parsed
            // when the error hit is lost.
            LogUtil.log("界面标签解析出错了！！");
        }
        return linearLayout;
    }

    /*
     * 解析根布局linearlayout
     */
    private LinearLayout parseLinearLayout(JsonReader reader)
            throws IOException {
        // The root fills its parent and stacks its children vertically; each known key adds one
        // child, in the order the keys appear.
        LinearLayout verticalLayout = new LinearLayout(mainActivity);
        LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        verticalLayout.setLayoutParams(verticalParams);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);

        reader.beginObject();
        while (reader.hasNext()) {
            String widgetName = reader.nextName();

            LogUtil.log("widgetName>>>" + widgetName);

            if (getString(R.string.ui_linearlayout)
                    .equalsIgnoreCase(widgetName)) {
                // A linearlayout key becomes a horizontal row, and rows can nest further rows
                // through recursion in parseHorizontalLayout.
                verticalLayout.addView(parseHorizontalLayout(reader));
            } else if (getString(R.string.ui_textview).equalsIgnoreCase(
                    widgetName)) {
                verticalLayout.addView(parseTextView(reader));
            } else if (getString(R.string.ui_edittext).equalsIgnoreCase(
                    widgetName)) {
                verticalLayout.addView(parseEditText(reader));
            } else if (getString(R.string.ui_checkbox).equals(widgetName)) {
                verticalLayout.addView(parseCheckBox(reader));
            } else if (getString(R.string.ui_spinner).equalsIgnoreCase(
                    widgetName)) {
                verticalLayout.addView(parseSpinner(reader));
            } else {
                LogUtil.log("ParMainLayout没有此节点");
                // skipValue consumes the whole value, including nested objects or arrays, so the
                // reader stays aligned on the next key.
                reader.skipValue();// 略过没定义好的参数节点
            }
        }
        reader.endObject();

        LogUtil.log("verticalLayout子控件个数>>" + verticalLayout.getChildCount());

        return verticalLayout;
    }

    /*
     * 解析水平布局
     */
    private LinearLayout parseHorizontalLayout(JsonReader reader)
            throws IOException {
        LogUtil.log("开始LinearLayout解析");
        LinearLayout horizontalLayout = new LinearLayout(mainActivity);

        // Rows wrap their content and center children vertically, so controls of different heights
        // line up on a common middle.
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
        horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        reader.beginObject();
        while (reader.hasNext()) {
            String widgetName = reader.nextName();

            LogUtil.log("LinearLayout子控件>>>" + widgetName);

            if (getString(R.string.ui_linearlayout).equalsIgnoreCase(
                    widgetName)) {
                // Each nesting level consumes exactly one JSON object, so rows can nest to any
                // depth the description uses.
                horizontalLayout.addView(parseHorizontalLayout(reader));
            } else if (getString(R.string.ui_textview).equalsIgnoreCase(
                    widgetName)) {
                horizontalLayout.addView(parseTextView(reader));
            } else if (getString(R.string.ui_edittext).equalsIgnoreCase(
                    widgetName)) {
                horizontalLayout.addView(parseEditText(reader));
            } else if (getString(R.string.ui_checkbox).equals(widgetName)) {
                horizontalLayout.addView(parseCheckBox(reader));
            } else if (getString(R.string.ui_spinner).equalsIgnoreCase(
                    widgetName)) {
                horizontalLayout.addView(parseSpinner(reader));
            } else {
                LogUtil.log("ParsHorizontalLayout没有此节点");
                reader.skipValue();// 略过没定义好的参数节点
            }
        }
        reader.endObject();

        LogUtil.log("水平布局子控件个数>>>>" + horizontalLayout.getChildCount());

        return horizontalLayout;
    }

    /*
     * 解析TextView
     */
    private TextView parseTextView(JsonReader reader) throws IOException {
        LogUtil.log("开始TextView解析");
        TextView textView = new TextView(mainActivity);

        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // This normal size applies unless a valid textsize key follows.
        textView.setTextSize(appContext.getInteger(R.integer.ui_textSize_normal));// 自定义建议字体大小

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            LogUtil.log("TextView节点>>>" + name);

            // The name becomes the view's tag, and that tag is the view's key in the saved-state
            // JSON.
            if (getString(R.string.ui_name).equalsIgnoreCase(name)) {
                String tagName = reader.nextString();
                LogUtil.log("名称>>>>" + tagName);
                textView.setTag(tagName);
            } else if (getString(R.string.ui_textview_textcontent)
                    .equalsIgnoreCase(name)) {
                String textContent = reader.nextString();
                LogUtil.log("显示内容>>>>" + textContent);
                textView.setText(textContent);
            } else if (getString(R.string.ui_textsize).equalsIgnoreCase(name)) {
                int textSize = reader.nextInt();

                LogUtil.log("文字大小>>>>" + textSize);

                // Size rule, shared by the text, edit and checkbox parsers: a value above the
                // minimum is used as given. A value at or below the minimum is raised to it,
                // except a value equal to the default, which keeps the normal size set above. If
                // the minimum were 8 and the default 0, then 12 gives 12, 5 gives 8, and 0 leaves
                // the normal size.
                if (textSize > appContext.getInteger(R.integer.ui_textsize_min)) {// 文字大小参数合法性判断
                    textView.setTextSize(textSize);
                } else {
                    if (textSize != appContext.getInteger(R.integer.ui_textSize_default)) {
                        textView.setTextSize(appContext
                                .getInteger(R.integer.ui_textsize_min));
                    }
                }
            } else if (getString(R.string.ui_layout_height).equalsIgnoreCase(
                    name)) {
                int lHeight = reader.nextInt();

                LogUtil.log("高度>>>>" + lHeight);

                // Height and width take effect only when above their default thresholds; otherwise
                // the view keeps WRAP_CONTENT from its layout params. The values go to setHeight
                // and setWidth, which take pixels.
                if (lHeight > appContext.getInteger(R.integer.ui_default_height)) {
                    textView.setHeight(lHeight);
                }
            } else if (getString(R.string.ui_layout_width).equalsIgnoreCase(name)) {
                int lWidth = reader.nextInt();

                LogUtil.log("宽度>>>>" + lWidth);

                if (lWidth > appContext.getInteger(R.integer.ui_default_width)) {
                    textView.setWidth(lWidth);
                }
            } else {
                LogUtil.log("ParsTextView没有此节点");
                reader.skipValue();// 略过没定义好的参数节点
            }
        }
        reader.endObject();

        return textView;
    }

    /*
     * 解析编辑框
     */
    private EditText parseEditText(JsonReader reader) throws IOException {
        LogUtil.log("开始EditText解析");

        EditText editText = new EditText(mainActivity);

        editText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        editText.setTextSize(appContext.getInteger(R.integer.ui_textSize_normal));// 自定义建议字体大小
        editText.setSingleLine(true);// 自定义建议单行显示

        reader.beginObject();
        while (reader.hasNext()) {

            String name = reader.nextName();

            LogUtil.log("EditText节点>>>" + name);

            if (getString(R.string.ui_name).equalsIgnoreCase(name)) {
                String tagName = reader.nextString();
                LogUtil.log("名称>>>>" + tagName);
                editText.setTag(tagName);
            } else if (getString(R.string.ui_edittext_hintcontent)
                    .equalsIgnoreCase(name)) {
                String hintContent = reader.nextString();
                LogUtil.log("提示内容>>>>" + hintContent);
                editText.setHint(hintContent);
            } else if (getString(R.string.ui_textsize).equalsIgnoreCase(name)) {
                int textSize = reader.nextInt();

                LogUtil.log("文字大小>>>>" + textSize);

                if (textSize > appContext.getInteger(R.integer.ui_textsize_min)) {
                    editText.setTextSize(textSize);
                } else {
                    if (textSize != appContext.getInteger(R.integer.ui_textSize_default)) {
                        editText.setTextSize(appContext
                                .getInteger(R.integer.ui_textsize_min));
                    }
                }
            } else if (getString(R.string.ui_layout_height).equalsIgnoreCase(
                    name)) {
                int lHeight = reader.nextInt();

                LogUtil.log("高度>>>>" + lHeight);

                if (lHeight > appContext.getInteger(R.integer.ui_default_height)) {
                    editText.setHeight(lHeight);
                }
            } else if (getString(R.string.ui_layout_width).equalsIgnoreCase(
                    name)) {
                int lWidth = reader.nextInt();

                LogUtil.log("宽度>>>>" + lWidth);

                if (lWidth > appContext
                        .getInteger(R.integer.ui_default_width)) {
                    editText.setWidth(lWidth);
                }
            } else if (getString(R.string.ui_edittext_maxlength)
                    .equalsIgnoreCase(name)) {
                int maxLength = reader.nextInt();

                LogUtil.log("最大输入长度>>>>" + maxLength);

                // A positive maxLength installs a single LengthFilter, replacing any filters the
                // view had; zero or a negative value leaves input unlimited.
                if (maxLength > 0) {
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            maxLength)});
                }
            } else if (getString(R.string.ui_edittext_inputnumber)
                    .equalsIgnoreCase(name)) {
                boolean isInputNumber;

                // A value that cannot be read as a boolean is skipped and counts as false, so no
                // numeric-only input type is set.
                try {
                    isInputNumber = reader.nextBoolean();
                } catch (Exception ex) {
                    isInputNumber = false;
                    reader.skipValue();
                    LogUtil.log("异常了不管.");
                }

                LogUtil.log("是否仅输入数字>>>>" + isInputNumber);

                if (isInputNumber) {
                    // TYPE_CLASS_NUMBER alone accepts plain digits, with no sign or decimal flag.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);// 设置仅输入数字
                }
            } else {
                LogUtil.log("ParsEditText没有此节点");
                reader.skipValue();// 略过没定义好的参数节点
            }

        }
        // The edit text is registered even without a name key, but saveState and restoreState call
        // toString on each tag, so every edit text, checkbox and spinner in the description needs
        // a name.
        editTexts.add(editText);// 用于记录editText的状态
        reader.endObject();

        return editText;
    }

    /*
     * 解析复选框
     */
    private CheckBox parseCheckBox(JsonReader reader) throws IOException {
        LogUtil.log("开始CheckBox解析");

        CheckBox checkBox = new CheckBox(mainActivity);

        checkBox.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        checkBox.setTextSize(appContext.getInteger(R.integer.ui_textSize_normal));// 自定义建议字体大小

        reader.beginObject();
        while (reader.hasNext()) {

            String name = reader.nextName();

            LogUtil.log("CheckBox节点>>>" + name);

            if (getString(R.string.ui_name).equalsIgnoreCase(name)) {
                String tagName = reader.nextString();
                LogUtil.log("名称>>>>" + tagName);
                checkBox.setTag(tagName);
            } else if (getString(R.string.ui_checkbox_hintcontent)
                    .equalsIgnoreCase(name)) {
                String hintContent = reader.nextString();
                LogUtil.log("CheckBox提示内容>>>>" + hintContent);
                checkBox.setText(hintContent);
            } else if (getString(R.string.ui_checkbox_checked)
                    .equalsIgnoreCase(name)) {
                // nextBoolean throws if the value is not a JSON boolean. Unlike the inputnumber
                // key, that error is not caught here, so it ends the whole parse in parseUi.
                boolean checked = reader.nextBoolean();

                LogUtil.log("默认状态>>>>" + checked);

                if (checked) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            } else if (getString(R.string.ui_textsize).equalsIgnoreCase(name)) {
                int textSize = reader.nextInt();

                LogUtil.log("文字大小>>>>" + textSize);

                if (textSize > appContext.getInteger(R.integer.ui_textsize_min)) {
                    checkBox.setTextSize(textSize);
                } else {
                    if (textSize != appContext.getInteger(R.integer.ui_textSize_default)) {
                        checkBox.setTextSize(appContext
                                .getInteger(R.integer.ui_textsize_min));
                    }
                }
            } else if (getString(R.string.ui_layout_height).equalsIgnoreCase(
                    name)) {
                int lHeight = reader.nextInt();

                LogUtil.log("高度>>>>" + lHeight);

                if (lHeight > appContext.getInteger(R.integer.ui_default_height)) {
                    checkBox.setHeight(lHeight);
                }
            } else if (getString(R.string.ui_layout_width).equalsIgnoreCase(
                    name)) {
                int lWidth = reader.nextInt();

                LogUtil.log("宽度设置>>>>" + lWidth);

                if (lWidth > appContext
                        .getInteger(R.integer.ui_default_width)) {
                    checkBox.setWidth(lWidth);
                }
            } else {
                LogUtil.log("ParsCheckBox没有此节点");
                reader.skipValue();// 略过没定义好的参数节点
            }
        }
        reader.endObject();

        checkBoxes.add(checkBox);//用于记录checkBox的状态

        return checkBox;
    }

    /*
     * 解析列别框
     */
    private Spinner parseSpinner(JsonReader reader) throws IOException {
        LogUtil.log("开始Spinner解析");

        Spinner spinner = new Spinner(mainActivity);

        spinner.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        reader.beginObject();
        while (reader.hasNext()) {

            String name = reader.nextName();

            LogUtil.log("Spinner节点>>>" + name);

            // A fresh list is made for each key, so a second items key gives the spinner a new
            // adapter holding only that key's entries instead of adding to the first.
            List<String> list = new ArrayList<String>();

            if (getString(R.string.ui_name).equalsIgnoreCase(name)) {
                String tagName = reader.nextString();
                LogUtil.log("名称>>>>" + tagName);
                spinner.setTag(tagName);
            } else if (getString(R.string.ui_spinner_items).equalsIgnoreCase(
                    name)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    String item = reader.nextString();
                    LogUtil.log("选项>>>" + item);
                    list.add(item);
                }

                reader.endArray();

                // Items come from a JSON array of strings. The saved state stores the selected
                // position, not the text, so reordering items changes what a restored index
                // selects.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity,
                        android.R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            } else {
                LogUtil.log("ParSpinner没有此节点");
                reader.skipValue();// 略过没定义好的参数节点
            }
        }

        reader.endObject();

        spinners.add(spinner);//用于记录spinner的状态

        return spinner;
    }

    /*
     * 以JSON格式保存脚本所需界面参数的状态
     */
    public void saveState() throws IOException, JSONException {
        // Keys are control tags, so a repeated tag makes later puts overwrite earlier ones:
        // checkboxes go first, then spinners, then edit texts. Checkboxes save a boolean, spinners
        // a position index and edit texts their text.
        JSONObject json = new JSONObject();
        for (Iterator<CheckBox> iterator = checkBoxes.iterator(); iterator.hasNext(); ) {
            CheckBox cb = iterator.next();

            json.put(cb.getTag().toString(), cb.isChecked());
        }

        for (Iterator<Spinner> iterator = spinners.iterator(); iterator.hasNext(); ) {
            Spinner spinner = iterator.next();
            json.put(spinner.getTag().toString(),
                    spinner.getSelectedItemPosition());
        }

        for (Iterator<EditText> iterator = editTexts.iterator(); iterator.hasNext(); ) {
            EditText editText = iterator.next();
            json.put(editText.getTag().toString(), editText.getText()
                    .toString());
        }

        // The file at uiStatePath is replaced whole; closing the BufferedWriter flushes it and
        // closes the writer and stream beneath it.
        FileOutputStream fos = new FileOutputStream(appContext.uiStatePath);
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");

        BufferedWriter bw = new BufferedWriter(osw);
        bw.write(json.toString());
        bw.close();
    }

    /*
     * 由json文件恢复界面参数的状态
     */
    private void restoreState() throws JSONException {
        File file = new File(appContext.uiStatePath);

        // Without a saved file the controls keep the defaults from the description. Each lookup
        // below passes the control's current value as the fallback, so a key missing from the file
        // leaves that control unchanged; for example {"speed":2} selects index 2 of a spinner
        // tagged speed.
        if (file.exists()) {
            String jsonStr = FileUtil.readFile(file);

            LogUtil.log("json>>>" + jsonStr);

            // Text that is not a JSON object throws JSONException, which initViews catches, so the
            // controls keep their defaults.
            JSONObject json = new JSONObject(jsonStr);

            for (Iterator<Spinner> iterator = spinners.iterator(); iterator.hasNext(); ) {
                Spinner spinner = iterator.next();
                String tag = spinner.getTag().toString();
                LogUtil.log("tag>>>" + tag);
                spinner.setSelection(json.optInt(tag, spinner.getSelectedItemPosition()));
            }

            for (Iterator<CheckBox> iterator = checkBoxes.iterator(); iterator.hasNext(); ) {
                CheckBox cb = iterator.next();
                cb.setChecked(json.optBoolean(cb.getTag().toString(), cb.isChecked()));
            }

            for (Iterator<EditText> iterator = editTexts.iterator(); iterator.hasNext(); ) {
                EditText editText = iterator.next();
                editText.setText(json.optString(editText.getTag().toString(),
                        editText.getText().toString()));
            }
        }
    }

    private void initViews() {
        startButton = rootView.findViewById(R.id.btn_option_start);
        startButton.setOnClickListener(this);
        scrollView = rootView.findViewById(R.id.scrollview_ui);
        // 音量控制
        chbVolumeCtrl = rootView
                .findViewById(R.id.chb_option_volumectrl);
        // 浮动按钮显示控制
        chbFloatViewCtrl = rootView
                .findViewById(R.id.chb_option_floatviewctrl);
        // 摇一摇控制
        chbShakeCtrl = rootView
                .findViewById(R.id.chb_option_shakectrl);
        // 来电控制
        chbCallCtrl = rootView
                .findViewById(R.id.chb_option_callctrl);

        // Listeners are attached before the saved states are applied, so any setChecked below that
        // changes a box also runs onCheckedChanged, which writes the value back and enforces the
        // volume and floating-view rule.
        chbVolumeCtrl.setOnCheckedChangeListener(this);
        chbFloatViewCtrl.setOnCheckedChangeListener(this);
        chbShakeCtrl.setOnCheckedChangeListener(this);
        chbCallCtrl.setOnCheckedChangeListener(this);

        SharedPreferences sp = appContext.preferences;

        // A missing preference counts as checked.
        chbVolumeCtrl.setChecked(sp.getBoolean(
                getString(R.string.sharedPreferences_volume), true));
        chbFloatViewCtrl.setChecked(sp.getBoolean(
                getString(R.string.sharedPreferences_floatview), true));
        chbShakeCtrl.setChecked(sp.getBoolean(
                getString(R.string.sharedPreferences_shake), true));
        chbCallCtrl.setChecked(sp.getBoolean(
                getString(R.string.sharedPreferences_call), true));

        /*
         * 开启脚本所带的参数操作界面
         */
        String scriptInterface = new MiscUtilities()
                .LoadUIFile(appContext.scriptInfo.getScriptPath(), true);

        LogUtil.log("转换后>>>" + scriptInterface);

        LinearLayout ln = parseUi(scriptInterface);

        // A ScrollView holds one child, so the layout's child is removed before the parsed panel
        // is added. This happens only when the panel has at least one control; an empty or failed
        // parse keeps the layout's content.
        if (ln.getChildCount() > 0) {
            scrollView.removeViewAt(0);
            scrollView.addView(ln);
        }

        try {
            // Restoring comes after parsing, because it only touches controls already recorded in
            // the three lists.
            restoreState();// 恢复参数控制界面状态
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_option_start:
                // Every click starts StartScriptTask on a new background thread, and nothing here
                // stops a second tap from starting another one.
                Thread t = new Thread(new StartScriptTask(this));
                t.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Editor editor = appContext.preferences.edit();

        switch (buttonView.getId()) {
            case R.id.chb_option_volumectrl:
                // Volume control and the floating view form a pair, and at least one must stay
                // checked. Unchecking volume while the floating view is off shows a warning and
                // re-checks volume. That setChecked re-enters this method with isChecked true,
                // which saves true; this outer call then saves the box's current state, also true.
                if (!chbFloatViewCtrl.isChecked() && !isChecked) {
                    Toast.makeText(mainActivity, R.string.optionfragment_ctrl,
                            Toast.LENGTH_LONG).show();
                    chbVolumeCtrl.setChecked(true);
                }
                LogUtil.log(" chbVolumeCtrl.isChecked()>>"
                        + chbVolumeCtrl.isChecked());
                editor.putBoolean(getString(R.string.sharedPreferences_volume),
                        chbVolumeCtrl.isChecked());
                // commit writes the preference synchronously before returning.
                editor.commit();
                break;
            case R.id.chb_option_floatviewctrl:
                // Same rule from the other side: the floating view is forced back on if volume is
                // already off.
                if (!chbVolumeCtrl.isChecked() && !isChecked) {
                    Toast.makeText(mainActivity, R.string.optionfragment_ctrl,
                            Toast.LENGTH_LONG).show();
                    chbFloatViewCtrl.setChecked(true);
                }
                LogUtil.log(" chbFloatViewCtrl.isChecked()>>"
                        + chbFloatViewCtrl.isChecked());
                editor.putBoolean(
                        getString(R.string.sharedPreferences_floatview),
                        chbFloatViewCtrl.isChecked());
                editor.commit();
                break;
            case R.id.chb_option_shakectrl:
                // The shake and call boxes have no pairing rule and save isChecked directly.
                editor.putBoolean(getString(R.string.sharedPreferences_shake),
                        isChecked);
                editor.commit();
                break;
            case R.id.chb_option_callctrl:
                editor.putBoolean(getString(R.string.sharedPreferences_call),
                        isChecked);
                editor.commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    public void onPause() {
        super.onPause();
        // Page end and start are reported to the analytics agent under the class's simple name,
        // paired between onPause and onResume.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }
}
