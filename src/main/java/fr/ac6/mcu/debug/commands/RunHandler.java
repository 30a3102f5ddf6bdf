package fr.ac6.mcu.debug.commands;

import java.util.Collection;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.debug.ui.CDebugUIPlugin;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Handler of the Run command: launches the selected project or binary in run mode
 */
public class RunHandler extends DebugHandler {
	protected String mode = ILaunchManager.RUN_MODE;

	/**
	 * @return the launch, null if it could not be made
	 */
	@Override
	public Object execute(ExecutionEvent event) {
		Object selected = ((Collection<?>) ((IEvaluationContext) event.getApplicationContext()).getDefaultVariable()).iterator().next();
		ILaunchConfiguration config = selected instanceof IBinary ? createConfiguration((IBinary) selected, mode) : createConfiguration((IProject) selected, mode);
		try {
			return config.launch(mode, null);
		} catch (CoreException e) {
			CDebugUIPlugin.log(e);
			return null;
		}
	}
}
