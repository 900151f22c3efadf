/*
 * Callback for taps in the recommend list, with one method per row kind; the implementer decides
 * what a function row or an app row opens.
 */
package unnamed;

import com.brinedor.recommendapp.RecommendAppInfo;
import com.brinedor.recommendapp.RecommendFuncInfo;

/**
 * Told which row of the home screen's recommend list was tapped: a function shortcut of the program,
 * or a recommended app.
 */
public interface RootFuncListener {

    void onFuncClicked(RecommendFuncInfo funcInfo);

    void onAppClicked(RecommendAppInfo appInfo);
}
