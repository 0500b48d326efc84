// Stand-in for the support library's AppCompatActivity, which no registry here serves as a jar:
// every call the app makes on it is android.app.Activity's.
package android.support.v7.app;

public class AppCompatActivity extends android.app.Activity {
}
