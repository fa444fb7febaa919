// Stand-in for the support library's Fragment, which no registry serves here: the framework one.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
