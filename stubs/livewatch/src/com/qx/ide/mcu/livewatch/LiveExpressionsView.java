package com.qx.ide.mcu.livewatch;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.ServiceRegistration;

/**
 * Stand-in for the live-watch plug-in's Live Expressions view: while it is open, the
 * LiveExpressions service is registered, reading the file named by the livewatch.file property.
 */
public class LiveExpressionsView extends ViewPart {
	private ServiceRegistration<LiveExpressions> registration;

	@Override
	public void createPartControl(Composite parent) {
		Path file = Path.of(System.getProperty(LiveExpressions.FILE_PROPERTY, "")).toAbsolutePath();
		new Label(parent, SWT.WRAP).setText("Live expressions are read from " + file
				+ "\n(one a line: name, format number, value text).");
		registration = Activator.getDefault().getBundle().getBundleContext()
				.registerService(LiveExpressions.class, new LiveExpressions(file), null);
	}

	@Override
	public void dispose() {
		if (registration != null) {
			registration.unregister();
		}
		super.dispose();
	}

	@Override
	public void setFocus() {
	}
}
