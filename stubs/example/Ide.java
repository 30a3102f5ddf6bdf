package example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Example that does the IDE's part, which is not in this plug-in: it starts Equinox with the
 * bundles of the class path, opens a project folder in a new workspace, selects the project or a
 * binary in it and executes the handler that plugin.xml registers for the Run or Debug command.
 * Then, as a user does in the preferences and the Debug Configurations dialog, it sets the string
 * variables and the configuration attributes given as name=value (variables before the command,
 * attributes after it, then it launches again). It prints each launch's processes' consoles and
 * the configuration.
 *
 * Usage: Ide <project folder> run|debug [<binary, relative to the project>] [name=value ...]
 */
public class Ide {

	public static void main(String[] args) throws Exception {
		File area = Files.createTempDirectory("ide").toFile();
		StringBuilder bundles = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			Manifest manifest = null;
			if (new File(entry, "META-INF/MANIFEST.MF").isFile()) {
				try (InputStream in = new FileInputStream(new File(entry, "META-INF/MANIFEST.MF"))) {
					manifest = new Manifest(in);
				}
			} else if (entry.endsWith(".jar")) {
				try (JarFile jar = new JarFile(entry)) {
					manifest = jar.getManifest();
				}
			}
			String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
			if (name == null || name.startsWith("org.eclipse.osgi;") || !name.matches("(org\\.eclipse|org\\.osgi|org\\.apache\\.felix|fr\\.ac6)\\..*"))
				continue;
			String start = "";
			if (name.startsWith("org.eclipse.equinox.common") || name.startsWith("org.apache.felix.scr"))
				start = "@2:start";
			else if (name.startsWith("org.eclipse.core.runtime"))
				start = "@start";
			bundles.append(bundles.length() > 0 ? "," : "").append("reference:file:").append(new File(entry).getAbsolutePath()).append(start);
		}
		EclipseStarter.setInitialProperties(Map.of("osgi.bundles", bundles.toString(), "osgi.bundles.defaultStartLevel", "4",
				"osgi.instance.area", new File(area, "workspace").toURI().toString(),
				"osgi.configuration.area", new File(area, "configuration").toURI().toString(), "eclipse.consoleLog", "true"));
		try {
			for (Bundle bundle : EclipseStarter.startup(new String[0], null).getBundles()) {
				if (bundle.getSymbolicName().equals("fr.ac6.mcu.debug"))
					bundle.loadClass(Ide.class.getName()).getMethod("run", String[].class).invoke(null, (Object) args);
			}
		} finally {
			EclipseStarter.shutdown();
		}
	}

	public static void run(String[] args) throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProjectDescription description = workspace.loadProjectDescription(new Path(new File(args[0], ".project").getAbsolutePath()));
		IProject project = workspace.getRoot().getProject(description.getName());
		project.create(description, null);
		project.open(null);
		Object selected = project;
		int next = 2;
		if (args.length > next && !args[next].contains("=")) {
			IFile file = project.getFile(args[next++]);
			selected = (IBinary) () -> file;
		}
		Map<String, String> attributes = new TreeMap<String, String>();
		for (; next < args.length; next++) {
			String[] pair = args[next].split("=", 2);
			IValueVariable variable = VariablesPlugin.getDefault().getStringVariableManager().getValueVariable(pair[0]);
			if (variable != null)
				variable.setValue(pair[1]);
			else
				attributes.put(pair[0], pair[1]);
		}

		// the workbench's handler of the command, as plugin.xml registers it
		String commandId = "fr.ac6.mcu.debug.commands." + args[1];
		Bundle bundle = FrameworkUtil.getBundle(Ide.class);
		NodeList handlers = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(bundle.getEntry("plugin.xml").openStream()).getElementsByTagName("handler");
		for (int i = 0; i < handlers.getLength(); i++) {
			Element element = (Element) handlers.item(i);
			if (commandId.equals(element.getAttribute("commandId"))) {
				IHandler handler = (IHandler) bundle.loadClass(element.getAttribute("class")).getConstructor().newInstance();
				show((ILaunch) handler.execute(new ExecutionEvent(null, Map.of(), null, new EvaluationContext(null, List.of(selected)))));
			}
		}

		ILaunchConfiguration config = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations()[0];
		if (!attributes.isEmpty()) {
			ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
			attributes.forEach(wc::setAttribute);
			config = wc.doSave();
			try {
				show(config.launch(args[1], null));
			} catch (CoreException e) {
				System.out.println("Launch failed: " + e.getMessage());
			}
		}
		System.out.println("--- configuration " + config.getName() + " ---");
		new TreeMap<String, Object>(config.getAttributes()).forEach((name, value) -> System.out.println(name + " = " + value));
	}

	/**
	 * Waits for the launch to end, 30 s at most, and prints the consoles of its processes
	 */
	private static void show(ILaunch launch) throws Exception {
		if (launch == null)
			return;
		for (int i = 0; i < 300 && !launch.isTerminated(); i++)
			Thread.sleep(100);
		System.out.println(launch.isTerminated() ? "Launch ended" : "Launch still running after 30 s: terminated");
		launch.terminate();
		for (IProcess process : launch.getProcesses()) {
			System.out.println("--- console of " + process.getLabel() + " ---");
			System.out.print(process.getStreamsProxy().getOutputStreamMonitor().getContents());
			System.out.println("--- its error stream ---");
			System.out.print(process.getStreamsProxy().getErrorStreamMonitor().getContents());
		}
	}
}
