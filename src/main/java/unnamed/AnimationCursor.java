package unnamed;

public final class AnimationCursor
{
	public SpriteData sequence;
	
	public int position;
	public int index;
	
	public int frameCount;
	public int startOffset;
	
	public int deltaX;
	public int deltaY;
	
	public byte loops;
	public byte maxLoops;
	
	public int[] coords = new int[4];
	public int flags;
	private boolean ended;
	
	public final void updateDelta() 
	{
		this.deltaX = this.coords[0] - this.coords[2];
		this.deltaY = this.coords[1] - this.coords[3];
	}

	public final void init(int offset, int renderFlags, byte[] coordBuffer) 
	{
		int partIndex = offset;
		
		// Clamp offset if it exceeds frame count
		if (partIndex >= this.sequence.getFrameCount()) 
		{
			partIndex = 0;
		}
		
		// Apply rendering flags and get the part index for this offset
		this.flags &= 0xFFFFFF07; // Clear specific bits
		this.flags |= renderFlags;
		
		this.startOffset = partIndex;
		
		this.position = this.sequence.getPartIndex(partIndex, coordBuffer);
		
		// -1 indicates invalid/inactive
		if (this.position == -1) 
		{
			this.index = -1;
		} 
		else 
		{
			// Determine starting index based on playback direction
			if ((this.flags & 0x20) == 0) 
			{
				// Forward: start at 0
				this.index = 0;
			} 
			else 
			{
				// Reverse: start at last
				this.index = this.sequence.getPartCount(this.position) - 1;
			}
			
			// Reset frame counter and get initial bounding box
			this.frameCount = 0;
			// Fills coords with the first part's bounds.
			this.render(0, this.coords);
		}
	}

	public final void render(int offsetY, int[] buffer) 
	{
		SpriteData activeSeq = this.sequence;
		
		// Safety check: ensure sequence data is loaded
		if (activeSeq != null) 
		{
			// Logic for different render target modes (Part/Module/Frame)
			if (this.frameCount >= 0) // Mode 1: Standard Animation Part
			{
				activeSeq.getPartBox(buffer, this.position, this.index, offsetY, this.flags & 0x03);
			} 
			else if (this.position >= 0) // Mode 2: Sprite Module
			{
				activeSeq.getModuleBox(buffer, this.position, this.index);
			} 
			else if (this.index >= 0) // Mode 3: Raw Frame/Icon
			{
				activeSeq.getFrameBounds(buffer, this.index, offsetY, this.flags & 0x03, 0, 0);
			}
		}
	}
	
	public final void draw(Painter p, int x, int y, byte[] temp) 
	{
		this.sequence.paintPart(p, this.position, this.index, x, y, this.flags & 3, temp);
	}
	
	public final boolean isFinished() 
	{
		// The cursor has finished once the counted loops reach maxLoops.
		return this.loops >= this.maxLoops;
	}
	
	public final void step() 
	{
		// Return if the timer is inactive
		if (this.frameCount < 0)
			return;
		
		int currentFrameDuration = this.sequence.getPartFlags(this.position, this.index);
		
		// Timing
		if (this.frameCount++ <= currentFrameDuration)
			return;
		
		int totalParts = this.sequence.getPartCount(this.position);
		
		// Playback, forward or reverse
		if ((this.flags & 0x20) == 0) 
		{
			// Forward Playback
			this.index++;
			
			// Check if we have reached the last frame
			if (this.index == totalParts - 1 && (this.flags & 0x80) == 0) 
			{
				this.flags |= 0x08; // Mark as at end
			} 
			else if (this.index >= totalParts) 
			{
				// Exceeded array bounds
				if ((this.flags & 0x10) != 0) 
				{
					// Clamp to last frame
					this.index--;
				} 
				else if ((this.flags & 0x40) != 0) 
				{
					// Counted loop: restart and count the pass; a finished cursor counts no further
					this.index = 0;
					if (!this.isFinished())
						this.loops++;
					this.ended = true;
					
					if (this.isFinished()) 
					{
						this.index = totalParts - 1; // Clamp index to end
						return;
					}
				} 
				else if ((this.flags & 0x80) == 0) 
				{
					// Infinite Loop: Jump back to start
					this.index = 0;
				} 
				else 
				{
					// Clamp to end
					this.index = totalParts - 1;
				}
			}
		} 
		else 
		{
			// Reverse Playback
			this.index--;
			
			if (this.index == 0) 
			{
				// Hit the first frame
				this.flags |= 0x08;
			} 
			else if (this.index < 0) 
			{
				// Exceeded bounds in reverse
				if ((this.flags & 0x10) != 0) 
				{
					// Clamp to first frame
					this.index = 0;
				} 
				else 
				{
					// Loop: Jump to end
					this.index = totalParts - 1;
				}
			}
		}
		
		// Reset the timer and update the bounds
		this.frameCount = 1;
		this.render(0, this.coords);
	}
}
