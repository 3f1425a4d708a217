package evnobex.photoeditor.custom;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of StampChooseActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
