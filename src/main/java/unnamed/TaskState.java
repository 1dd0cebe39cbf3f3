/*
 * Three task stages, declared in the order pending, running, finished.
 */
package unnamed;

public enum TaskState {
   PENDING,
   RUNNING,
   FINISHED
}
