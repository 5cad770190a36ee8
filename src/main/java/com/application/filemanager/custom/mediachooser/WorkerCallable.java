/*
 * Callable base that holds an array of parameters for its subclass.
 */
package com.application.filemanager.custom.mediachooser;

import java.util.concurrent.Callable;

abstract class WorkerCallable<Params, Result> implements Callable<Result> {
    Params[] params;

    WorkerCallable() {
    }
}
