package fr.ac6.mcu.ide.engine;

import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.Board;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The board of a project, held in the toolchain options of its build
 */
public class ModifyBoardEngine {
	private static final String BOARD_OPTION = "fr.ac6.managedbuild.option.gnu.cross.board";
	private static final String MCU_OPTION = "fr.ac6.managedbuild.option.gnu.cross.mcu";

	public static boolean hasExistingBoard(IProject project) {
		IOption board = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getOptionBySuperClassId(BOARD_OPTION);
		return board != null && !board.getValue().toString().isEmpty();
	}

	/**
	 * Shows the known boards; the one chosen (Enter or double-click) and its MCU are stored in the project's toolchain options
	 * @param project
	 * @param parent
	 */
	public static void selectBoard(final IProject project, Shell parent) {
		final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Board of " + project.getName());
		shell.setLayout(new FillLayout());
		final List list = new List(shell, SWT.SINGLE | SWT.V_SCROLL);
		list.setItems(MCUIdeResources.getInstance().getBoardNames());
		list.addListener(SWT.DefaultSelection, event -> {
			Board board = MCUIdeResources.getInstance().getBoard(list.getItem(list.getSelectionIndex()));
			// the build's toolchain options, as the CDT stand-in keeps them
			IEclipsePreferences options = new ProjectScope(project).getNode("org.eclipse.cdt.managedbuilder.core");
			options.put(BOARD_OPTION, board.name());
			options.put(MCU_OPTION, board.mcu());
			try {
				options.flush();
			} catch (BackingStoreException e) {
				e.printStackTrace();
			}
			shell.close();
		});
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch())
				shell.getDisplay().sleep();
		}
	}
}
