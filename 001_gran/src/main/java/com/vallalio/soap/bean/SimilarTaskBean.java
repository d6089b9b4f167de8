package com.vallalio.soap.bean;

/** Tasks like a given one: ratings[i] is the score of tasks[i]. */
public class SimilarTaskBean {
    private float[] ratings;
    private TaskBean[] tasks;

    public float[] getRatings() {
        return ratings;
    }

    public void setRatings(float[] ratings) {
        this.ratings = ratings;
    }

    public TaskBean[] getTasks() {
        return tasks;
    }

    public void setTasks(TaskBean[] tasks) {
        this.tasks = tasks;
    }
}
