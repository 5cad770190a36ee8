/*
 * Builds one exporter for each class in Exporter.exporterClasses except itself. It skips null
 * entries and any class whose BackupTask constructor is missing or throws. exportTo runs the
 * exporters in order, publishing code 0 with each one's id so the dialog names the current
 * exporter, and sums their counts. An exporter that throws is recorded as failed, and getFilenames
 * leaves its names out. getTitleRes reports the title of the most recently started exporter.
 */
package com.application.filemanager.custom.systembackup.tasks;

import java.util.Vector;

public class CompositeExporter extends Exporter {
	private Vector<Exporter> exporters = new Vector<Exporter>();
	private int titleRes;
	private Vector<Exporter> failedExporters;

	public CompositeExporter(BackupTask task) {
		super(task);
		for (Class<?> exporterClass : Exporter.exporterClasses) {
			if (exporterClass == null || exporterClass.equals(CompositeExporter.class))
				continue;

			try {
				Exporter exporter = (Exporter) exporterClass.getConstructor(BackupTask.class).newInstance(task);
				exporters.add(exporter);
			} catch (Exception e) {
				continue;
			}
		}
		failedExporters = new Vector<Exporter>();
	}

	@Override
	public void cancel() {
		super.cancel();
		for (Exporter exporter : exporters) {
			exporter.cancel();
		}
	}

	@Override
	public int exportTo(String path) {
		int count = 0;
		for (Exporter exporter : exporters) {
			titleRes = exporter.getTitleRes();
			task.publish(0, exporter.getId());
			try {
				count += exportItem(exporter);
			} catch (Throwable e) {
				failedExporters.add(exporter);
				continue;
			}
		}
		return count;
	}

	private int exportItem(Exporter current) {
		return current.export();
	}

	@Override
	public String[] getFilenames() {
		Vector<String> files = new Vector<String>();

		for (Exporter exporter : exporters) {
			if (failedExporters.contains(exporter))
				continue;
			String[] filenames = exporter.getFilenames();
			for (String f : filenames)
				files.add(f);
		}

		return files.toArray(new String[] {});
	}

	@Override
	public int getTitleRes() {
		return titleRes;
	}

}
