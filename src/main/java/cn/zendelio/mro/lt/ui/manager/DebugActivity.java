/*
 * Debug screen for the two serial port paths: initData fills the fields from Constant, and Save
 * trims both inputs, writes them to SharedPreferences and assigns them to Constant in the same
 * click, so the running process and later starts use the same values. Back only finishes the
 * screen.
 */
package cn.zendelio.mro.lt.ui.manager;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zendelio.mro.lt.BaseActivity;
import cn.zendelio.mro.lt.R;
import cn.zendelio.mro.lt.mvp.presenter.DebugPresenter;
import cn.zendelio.mro.lt.mvp.view.DebugView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;

import utils.Constant;

/**
 * 调试页：设置读卡器和主板的串口路径，保存到 SP（"ReadPath"、"MachinePath"，AuthActivity.initSP 读取）
 * 并立即写入 Constant。已打开的串口要重新打开后才用新路径。
 */
public class DebugActivity extends BaseActivity<DebugPresenter> implements DebugView, View.OnClickListener {

    private EditText et_read_path, et_machine_path;
    private Button btn_debug_save;
    private TextView debug_back;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_debug;
    }

    @Override
    protected void initViewAndEvent() {
        et_read_path = findViewById(R.id.et_read_path);
        et_machine_path = findViewById(R.id.et_machine_path);
        btn_debug_save = findViewById(R.id.btn_debug_save);
        btn_debug_save.setOnClickListener(this);
        debug_back = findViewById(R.id.debug_back);
        debug_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Shows the paths currently held in Constant rather than re-reading the preferences.
        et_read_path.setText(Constant.readPath);
        et_machine_path.setText(Constant.machinePath);
    }

    @Override
    protected DebugPresenter createPresenter() {
        return new DebugPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_debug_save:
                // Trimming drops stray spaces; an empty field is still saved, as an empty path.
                String readPath = et_read_path.getText().toString().trim();
                String machinePath = et_machine_path.getText().toString().trim();
                SPStaticUtils.put("ReadPath", readPath);
                SPStaticUtils.put("MachinePath", machinePath);
                Constant.readPath = readPath;
                Constant.machinePath = machinePath;
                ToastUtils.showShort("保存成功");
                break;
            case R.id.debug_back:
                finish();
                break;
        }
    }
}
