/*
 * A plain data holder in which each private field has one getter and one setter, with no checks
 * and no conversion. Every value except chooseCount stays as text, as it was set. String fields
 * start as null, while chooseCount, a primitive int, starts at 0 and can never be null.
 */
package com.braledex.douyu.entity.car;

/**
 * One bus ticket line, also the result of a ticket order detail. ticketcost and count (tickets
 * left, or tickets ordered in an order detail) are strings; upcar and downcar are comma separated
 * point lists. chooseCount is the number chosen on the client and starts at 0.
 */
public class CarResult {
    private String id;
    private String title;
    /**
     * Text price: to get a total, parse it and multiply by chooseCount, so "12.5" with 2 chosen
     * gives 25.0.
     */
    private String ticketcost;
    /**
     * Compare with chooseCount only after parsing: "10" as text cannot be checked against the int
     * 3 directly.
     */
    private String count;
    private String startdate;
    private String starttime;
    /**
     * Splitting on "," yields the points in order, so "A,B,C" gives A, B and C.
     */
    private String upcar;
    private String downcar;
    private String startposition;
    private String endposition;
    private String state;
    private String paytype;
    private String contact;
    private String ordertime;
    private String ordernum;
    /**
     * This is the only numeric field, so it needs no parsing before arithmetic.
     */
    private int chooseCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTicketcost() {
        return ticketcost;
    }

    public void setTicketcost(String ticketcost) {
        this.ticketcost = ticketcost;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getUpcar() {
        return upcar;
    }

    public void setUpcar(String upcar) {
        this.upcar = upcar;
    }

    public String getDowncar() {
        return downcar;
    }

    public void setDowncar(String downcar) {
        this.downcar = downcar;
    }

    public String getStartposition() {
        return startposition;
    }

    public void setStartposition(String startposition) {
        this.startposition = startposition;
    }

    public String getEndposition() {
        return endposition;
    }

    public void setEndposition(String endposition) {
        this.endposition = endposition;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public int getChooseCount() {
        return chooseCount;
    }

    /**
     * Any int is stored as given; nothing here bounds it by zero or by the tickets left in count.
     */
    public void setChooseCount(int chooseCount) {
        this.chooseCount = chooseCount;
    }
}
