package buildtools.kae;

import com.intellij.mock.MockProject;
import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Stand-in for AndroidComponentRegistrar of kotlin-android-extensions 1.8+/1.9.x, whose first act is to report
 * "no longer supported" as a compile ERROR. This one registers only the synthetic-view feature, as before.
 * Compiled by the pom (antrun javac) against kotlin-compiler ${kotlin.version}; not part of the app.
 */
@SuppressWarnings("deprecation")
public class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
    }

    @Override
    public boolean getSupportsK2() {
        return false;
    }
}
