/*
 * Plain data holder for one log entry: id, date, related timer id, integer state and text, with
 * ids defaulting to -1 and text to empty.
 */
package GSW.AddinTimer;

public class ActLog {
    public long id = -1;
    public long date;
    public long timerid = -1;
    public int state = 0;
    public String log = "";
    
    public ActLog() {
        
    }

    public ActLog(long id, long date, long timerid, int state, String log) {
        this.id = id;
        this.date = date;
        this.timerid = timerid;
        this.state = state;
        this.log = log;
    }
}
