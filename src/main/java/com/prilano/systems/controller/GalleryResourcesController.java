package com.prilano.systems.controller;

import com.prilano.systems.model.Nodo;

import java.util.ArrayList;
import java.util.Iterator;

/***
 * Esta clase mantiene la lista de las imágenes de la galería junto con el nodo
 * al que pertenece cada una.
 */
public class GalleryResourcesController {

    /**
     * Recibe un nodo y añade sus imágenes a la galería.
     */
    public static void addNodeToGallery (Nodo nodo, String prefixNextPath) {
        // Throws if nodo.getImages() is null; parseAllChildren checks for null before calling
        // this.
        Iterator<String> iteratorImages = nodo.getImages().iterator();
        String nextImage;
        while (iteratorImages.hasNext()) {
            nextImage = iteratorImages.next();
            // The image name is appended directly to the node path, so the path must already end
            // in a separator.
            GalleryResourcesController.addPairToGallery(
                    nodo.getPath() + nextImage, nodo, prefixNextPath);
        }
    }

    /**
     * Añade a la galería la imagen, con el prefijo delante, y su nodo.
     */
    public static void addPairToGallery (String rutaImagen, Nodo nodo, String prefixNextPath) {
        // imagePaths and nodeGallery are parallel lists and must always grow together. Index i in
        // one matches index i in the other, so never add to only one of them.
        imagePaths.add(prefixNextPath + rutaImagen);
        nodeGallery.add(nodo);
    }

    // imagePaths --> Imágenes de la galería, con la ruta completa al recurso
    // nodeGallery --> Nodo de cada imagen, en el mismo orden que imagePaths
    private static ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * There is no way to clear either list, so entries build up for the lifetime of the process.
     */
    private static ArrayList<Nodo> nodeGallery = new ArrayList<>();

    private static boolean isImageZoomed = false; //Indica si la imagen se está mostrando con zoom o no

    /**
     * Devuelve el número de imágenes de la galería
     * @return el número de elementos cargados en la galería
     */
    public static int getItemCount () {
        return imagePaths.size();
    }

    /**
     * Indica si la galería tiene elementos registrados.
     * @return false si la galería está vacía, true si tiene elementos.
     */
    public static boolean hasImages () {
        return !imagePaths.isEmpty();
    }

    /**
     * Devuelve la lista de imagePaths.
     * @return imagePaths
     */
    public static ArrayList<String> getImagePaths() {
        // Returns the live list rather than a copy. Changing it from outside breaks the pairing
        // with nodeGallery.
        return imagePaths;
    }

    /**
     * Indica si se ha pedido mostrar las imágenes actuales con zoom (true) o sin zoom (false)
     * @return el valor de la var isImageZoomed
     */
    public static boolean isIsImageZoomed() {
        return isImageZoomed;
    }

    /**
     * Permite actualizar la clase para indicar si las imágenes deben cargarse con zoom o no
     * @param isImageZoomed valor a asignar a la var isImageZoomed
     */
    public static void setImageZoomed(boolean isImageZoomed) {
        GalleryResourcesController.isImageZoomed = isImageZoomed;
    }

    /**
     * Devuelve la lista de nodos de la galería, que sigue el mismo orden que imagePaths,
     * guardando para cada imagen su nodo.
     */
    public static ArrayList<Nodo> getNodes () {
        // Returns the live list; it must stay the same length as imagePaths.
        return nodeGallery;
    }

}
