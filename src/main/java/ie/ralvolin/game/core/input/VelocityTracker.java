package ie.ralvolin.game.core.input;

/**
 * Class used to provide support for tracking and measuring the velocity of
 * a series of timestamped positions.
 * 
 */
public class VelocityTracker {
	
	/**
	 * This is a low-pass filter with alpha = dt / (0.01 + dt). For example, dt = 0.01 s gives
	 * alpha 0.5, and dt = 0.005 s gives about 0.33.
	 */
	protected static final double TIME_CONSTANT = 0.01d;
	protected static final double MIN_TIMESTAMP_DELTA = 0.005d;   
    /**
     * Timestamps are expected in nanoseconds.
     */
    protected static final double NS_TO_S = 0.000000001d;   
	
    protected double velocity;
    protected double lastPosition;
    protected long lastTimestamp;
    protected int numDataPoints;
    
    public VelocityTracker() {
    	
    	this.reset();
    }
    
    /**
     * lastPosition and lastTimestamp are not cleared, because the first point after a reset never
     * reads them.
     */
    public void reset() {
    	
    	// reset all velocity tracking variables and other data
    	this.numDataPoints = 0;
    	this.velocity = 0.0d;
    }
    
	public void addPoint(double position, long timestamp) {
		
		// calculate the time delta between current touch and/or sensor event
		switch (numDataPoints) {
			
			case 0:
				break;
			
			case 1: {
				
				// don't compute the velocity if the time delta is less than 5ms
				double deltaTime = NS_TO_S * (timestamp - lastTimestamp);
				// A point closer than 5 ms is dropped, not stored, so the next delta is measured
				// from the older point. For example, 0 then 10 units 20 ms apart gives 500
				// units/s.
				if(deltaTime < MIN_TIMESTAMP_DELTA) return;
		         
				// work out the initial estimate for the velocity
		        velocity = (position - lastPosition) / deltaTime;
		        break;
			}
				
			default: {
				
				// calculate the time delta between current touch or sensor event
		        double deltaTime = NS_TO_S * (timestamp - lastTimestamp);
		        
		        // don't compute the velocity if the time delta is less than 5ms
		        if(deltaTime < MIN_TIMESTAMP_DELTA) return;
	
		        // work out the velocity for the latest update
		        double rawVelocity =  (position - lastPosition) / deltaTime;
		        
		        // filter frequency between measurements
		        double alpha = deltaTime / (TIME_CONSTANT + deltaTime);  
		        
		        // update the estimated measurement with the latest reading
		        velocity += (alpha * (rawVelocity - velocity));
			}
		}

		// push the last point and timestamp onto the tracker
        lastPosition = position;
        lastTimestamp = timestamp;
        numDataPoints++;
	}
	
	/**
	 * Get the estimated velocity of the series of points.
	 * 
	 * @return the estimated velocity of the series of points.
	 */
	public double getVelocity() {
		
		return velocity;
	}
}
