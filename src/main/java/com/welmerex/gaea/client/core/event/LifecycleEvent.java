/*
 * Lists activity lifecycle stages as enum constants, from onCreate through OnDestroy, plus
 * OnRestart.
 */
package com.welmerex.gaea.client.core.event;

public enum LifecycleEvent
{
    onCreate, OnStart, OnResume, OnPause, OnStop, OnDestroy, OnRestart;
}
