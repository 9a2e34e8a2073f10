package valrarix._engine20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the engine's binary model, little-endian throughout: the magic "KFM1"; the ints
 * groupCount (frames), vertexCount (per frame), indexCount (over all frames) and tagCount; then
 * for every vertex of every frame the positions (xyz floats), the texture coordinates (uv floats)
 * and the normals (xyz bytes); the indices (shorts); and per tag its name (int byte length, UTF-8)
 * followed by position, up and forward (xyz floats each) for each frame.
 */
public class ModelLoader {

	private static final int MAGIC = 'K' | ('F' << 8) | ('M' << 16) | ('1' << 24);

	/**
	 * Returns null when the stream is not a model (another raw resource of the same name) or ends
	 * early. Tags go into extras by name; without a "tag_xyz_max" one, it is made from the
	 * largest x, y and z of all positions.
	 */
	public static MeshData load(String name, InputStream is) {
		DataInputStream in = new DataInputStream(is);
		try {
			if (readInt(in) != MAGIC) return null;
			int groupCount = readInt(in);
			int vertexCount = readInt(in) * groupCount;
			short[] indices = new short[readInt(in)];
			int tagCount = readInt(in);
			float[] positions = readFloats(in, vertexCount * 3);
			float[] texCoords = readFloats(in, vertexCount * 2);
			byte[] normals = new byte[vertexCount * 3];
			in.readFully(normals);
			for (int i = 0; i < indices.length; i++) indices[i] = Short.reverseBytes(in.readShort());

			MeshData mesh = new MeshData(positions, normals, texCoords, null, indices, groupCount);
			mesh.name = name;
			mesh.extras = new HashMap();
			for (int t = 0; t < tagCount; t++) {
				byte[] label = new byte[readInt(in)];
				in.readFully(label);
				Tag tag = new Tag(groupCount);
				tag.setLabel(new String(label, "UTF-8"));
				for (int f = 0; f < groupCount; f++) {
					float[] v = readFloats(in, 9);
					tag.setPosition(v[0], v[1], v[2], f);
					tag.setUp(v[3], v[4], v[5], f);
					tag.setForward(v[6], v[7], v[8], f);
				}
				mesh.extras.put(new String(label, "UTF-8"), tag);
			}

			if (!mesh.extras.containsKey("tag_xyz_max")) {
				float[] max = new float[3];
				for (int i = 0; i < positions.length; i++) {
					if (i < 3 || positions[i] > max[i % 3]) max[i % 3] = positions[i];
				}
				Tag tag = new Tag(1);
				tag.setPosition(max[0], max[1], max[2], 0);
				mesh.extras.put("tag_xyz_max", tag);
			}
			return mesh;
		} catch (IOException e) {
			return null;
		}
	}

	private static int readInt(DataInputStream in) throws IOException {
		return Integer.reverseBytes(in.readInt());
	}

	private static float[] readFloats(DataInputStream in, int count) throws IOException {
		float[] result = new float[count];
		for (int i = 0; i < count; i++) result[i] = Float.intBitsToFloat(readInt(in));
		return result;
	}
}
