package cn.norrovia.utils.timer.trigger;

/**
 * A schedule for a Job (see SimpleTrigger).
 */
public abstract class Trigger {
}
