package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix._engine20.Vector3;
import valrarix.canabalt.engine.AtlasDrawable;

//This is an entity batch that emits particles
public class ParticleEmitter extends EntityBatch {
	
	protected boolean pendingBurst = false;

	public ParticleEmitter(Class t, int poolSize) {
		super(t, poolSize);
	}
	
	private boolean explode = true;
	
	private float timer = 0;
	private float emitInterval = 0.1f;
	
	private final Vector3 spawnMin = new Vector3(-100, -100, 0);
	private final Vector3 spawnMax = new Vector3(100, 100, 0);
	
	private float gravity = 400.0f;
	private final Vector3 spawnAcceleration = new Vector3();
	
	private float minSpin = -360.0f;
	private float maxSpin = 360.0f;
	
	//particles per burst; 0 uses the whole pool
	private int burstCount = 0;
	
	//emits the next particle from the pool
	private void emitParticle() {
		final AtlasDrawable p = items[activeCount++];
		p.position.x = position.x - p.size.x / 2.0f + RandomUtil.randomFloat(0, this.size.x);
		p.position.y = position.y - p.size.y / 2.0f + RandomUtil.randomFloat(0, this.size.y);
		p.position.z = position.z - p.size.z / 2.0f + RandomUtil.randomFloat(0, this.size.z);
		p.collidable = true;
		p.velocity.x = RandomUtil.randomFloat(spawnMin.x, spawnMax.x);
		p.velocity.y = RandomUtil.randomFloat(spawnMin.y, spawnMax.y);
		p.velocity.z = RandomUtil.randomFloat(spawnMin.z, spawnMax.z);
		
		//initial gravity value
		p.targetVelocity.y = gravity;		
		p.angularVelocity = RandomUtil.randomFloat(minSpin, maxSpin);
		
		// Starting rotation is randomised only for spinning particles.
		if (p.angularVelocity != 0.0f) {
			p.rotation = RandomUtil.randomFloat(-180.0f, 180.0f);
		}
		
		p.acceleration.set(spawnAcceleration);
	}
	
	public void setEmitInterval(float emit) {
		emitInterval = emit;
	}
	
	public void setSpawnMin(float x, float y, float z) {
		spawnMin.set(x, y, z);
	}
	
	public void setSpawnMax(float x, float y, float z) {
		spawnMax.set(x, y, z);
	}
	
	public void setGravity(float g) {
		gravity = g;
	}
	
	public void setDrag(float d) {
		spawnAcceleration.set(d);
	}
	
	public void start(boolean explode, int burst) {
		this.explode = explode;
		// Every particle is hidden and emission starts again from the first one.
		activeCount = 0;
		collidable = true;
		pendingBurst = true;
		timer = 0.0f;
		
		//a burst of 0 emits the whole pool
		if (burst == 0) {
			burstCount = capacity;
		} else {
			burstCount = burst;
		}
		
		// A negative interval is used as its absolute value.
		if (emitInterval < 0.0f) {
			emitInterval = -emitInterval;
		}
		
		//set all to invisible
		int i = 0;
		while (i < capacity) {
			items[i].collidable = false;
			++i;
		}
	}
	
	//min and max spin
	public void setSpin(float min, float max) {
		minSpin = min;
		maxSpin = max;
	}
	
	//advances the pool and emits due particles
	@Override
	public void update(float interval) {
		
		super.update(interval);
		
		if (explode) {
			
			timer += interval;
			
			// In explode mode the whole burst is emitted on the first update, but only if that
			// update's interval has not already passed emitInterval. Otherwise nothing is emitted.
			if (emitInterval > 0.0f && timer > emitInterval) {				
				pendingBurst = false;
				return;
			} else if (pendingBurst) {
				pendingBurst = false;				
				int count = (burstCount > 0) ? burstCount : this.capacity;				
				
				int i = 0;
				while (i < count)  {
					emitParticle();
					++i;
				}
			}
		} else if (pendingBurst) {
			
			//one particle per elapsed interval
			timer += interval;
			
			// Long frames catch up by emitting one particle per whole interval, stopping at
			// burstCount.
			while (timer > emitInterval && (burstCount <= 0 || activeCount < burstCount)) {
				timer -= emitInterval;
				emitParticle();
			}
		}
	}
}
