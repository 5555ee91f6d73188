/*
 * Stores per-scene light colors as a list of scenes, each mapping a light id to a color, along
 * with a current scene index, an interval and a group value. Callers edit any scene by index
 * through setLightColor and deleteLightColor. getLightColors returns the live map of the current
 * scene, so changes made through it reach the schema. Serialization saves group, interval and the
 * scenes, but not the current index, which validateObject resets after loading.
 */
package com.galderio.wifi.data;

import java.io.ObjectInputValidation;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LightSchema implements Serializable, ObjectInputValidation {

	private ArrayList<HashMap<Short, Integer>> customerSchema = new ArrayList<HashMap<Short, Integer>>();
	private int curSceneIdx;
	private int interval, group;
	
	/**
	 * Creates sceneCount empty scenes; group starts at 0.
	 */
	public LightSchema(int sceneCount, int interval) {
		for(int i = 0; i < sceneCount; i++)
		{
			customerSchema.add(new HashMap<Short, Integer>());	
		}
		curSceneIdx = 0;
		this.interval = interval;
	}
	
	public int getInterval() {
		return interval;
	}
	
	public int getCurSceneIdx() {
		return curSceneIdx;
	}

	public void setCurSceneIdx(int curSceneIdx) {
		this.curSceneIdx = curSceneIdx;
	}
	
	public int getSenceCount() {
		return customerSchema.size();
	}
	
	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}
	
	public Map<Short, Integer> getLightColors() {
		return customerSchema.get(curSceneIdx);
	}
	
	public void setLightColor(Set<Short> touchSet, int color, int touchScene) {
		Map<Short, Integer> scene = customerSchema.get(touchScene);
		for(Short k : touchSet)
			scene.put(k, color);
	}
	
	/**
	 * Ids that are not present are ignored, and the result is true in every case.
	 */
	public boolean deleteLightColor(Set<Short> touchSet, int touchScene) {
		Map<Short, Integer> scene = customerSchema.get(touchScene);
		for(Short k : touchSet)
			scene.remove(k);
		return true;
	}

	
	private void writeObject(java.io.ObjectOutputStream s) throws java.io.IOException {
		s.writeObject(group);
		s.writeObject(interval);
		s.writeObject(customerSchema);
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(java.io.ObjectInputStream s)
            throws java.io.IOException, ClassNotFoundException {
		group = (int) s.readObject();
		interval = (int) s.readObject();
		customerSchema = (ArrayList<HashMap<Short, Integer>>) s.readObject();
		s.registerValidation(this, 0);
	}

	@Override
	public void validateObject() {
		// Points at the first scene, or at -1 when the loaded list holds no scenes.
		if(customerSchema.size() <= 0)
			curSceneIdx = -1;
		else
			curSceneIdx = 0;
	}
}
