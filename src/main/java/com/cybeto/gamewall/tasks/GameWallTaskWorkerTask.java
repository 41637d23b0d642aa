package com.cybeto.gamewall.tasks;

/**
 * Work that the game wall runs for a unit: doInBackground off the main thread, then onPostExecute
 * with its result on the main thread, which hands the unit to the task's listener.
 */
public interface GameWallTaskWorkerTask {

	void setTaskListener(GameWallTaskWorkerTaskListener listener);

	Object doInBackground();

	void onPostExecute(Object taskResult);
}
